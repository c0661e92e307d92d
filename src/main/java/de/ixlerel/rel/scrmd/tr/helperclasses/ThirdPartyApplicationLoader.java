/*
 * Builds, once, a list of installed launchable apps on a background thread and caches it in a
 * static field for later calls. Launcher entries are sorted by label ignoring case, then home
 * screen entries are inserted ahead of them in query order. The single static listener is told
 * startedLoading, loading and then loaded with the cached list, on the loader thread. Callers get
 * the list through that listener, since the method returns before the thread finishes.
 */
package de.ixlerel.rel.scrmd.tr.helperclasses;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import de.ixlerel.rel.scrmd.tr.listeners.LoadListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ThirdPartyApplicationLoader {

   /**
    * Shared by every call; setting a new listener replaces the old one.
    */
   private static LoadListener loadListener;
   /**
    * Volatile so a list written by one loader thread is seen by later threads and callers.
    */
   private static volatile List<ApplicationInformation> loadedApplications = null;

   public static void setOnApplicationPreparingListener(LoadListener listener) {
      loadListener = listener;
   }

   public static List<ApplicationInformation> loadAllApplications(final Context context) {

      new Thread() {
         @Override
         public void run() {
            super.run();
            if (loadListener != null) {
               loadListener.startedLoading();
               loadListener.loading();
            }

            if (loadedApplications == null) {//Only if not yet done
               // Built apart and shared only when whole, so no other call sees it half done.
               List<ApplicationInformation> applications = new ArrayList<>();
               Intent launcherApps = new Intent(Intent.ACTION_MAIN, null);
               launcherApps.addCategory(Intent.CATEGORY_LAUNCHER);
               // One ResolveInfo is returned per matching activity, so a package with several
               // launcher activities appears several times.
               List<ResolveInfo> notSortedAllApplications = context.getPackageManager().queryIntentActivities(launcherApps, 0);
               for (ResolveInfo info : notSortedAllApplications) {
                  ActivityInfo activityInfo = info.activityInfo;
                  applications.add(new ApplicationInformation(activityInfo.loadIcon(context.getPackageManager()),
                        activityInfo.loadLabel(context.getPackageManager()).toString(), activityInfo.packageName));
               }
               Collections.sort(applications, new Comparator<ApplicationInformation>() {
                  @Override
                  public int compare(ApplicationInformation lhs, ApplicationInformation rhs) {
                     return lhs.getApplicationName().compareToIgnoreCase(rhs.getApplicationName());
                  }
               });
               // Increasing pos keeps home entries in query order: two home apps go to indexes 0
               // and 1, shifting the sorted list by two.
               int pos = 0;
               Intent intentHome = new Intent(Intent.ACTION_MAIN, null);
               intentHome.addCategory(Intent.CATEGORY_HOME);

               List<ResolveInfo> home = context.getPackageManager().queryIntentActivities(intentHome, 0);
               // Home screen apps are put at the front of the list
               for (ResolveInfo info : home) {
                  ActivityInfo activityInfo = info.activityInfo;
                  applications.add(pos++, new ApplicationInformation(activityInfo.loadIcon(context.getPackageManager()),
                        activityInfo.loadLabel(context.getPackageManager()).toString(), activityInfo.packageName));
               }
               loadedApplications = applications;
            }
            // Later calls skip the build and report the cached list straight away.
            if (loadListener != null) {
               loadListener.loaded(loadedApplications);
            }
         }
      }.start();


      // Returns the cache as it is now, which is null until the first load completes.
      return loadedApplications;
   }
}
