package de.ixlerel.rel.scrmd.tr;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dalvik.system.CloseGuard;
import de.ixlerel.rel.scrmd.tr.database.ProfilesDataBaseHelper;
import de.ixlerel.rel.scrmd.tr.helperclasses.Profile;
import de.ixlerel.rel.scrmd.tr.helperclasses.ThirdPartyApplicationLoader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app's preferences, a launch as Android's launcher does it, waiting for
 * the app's own threads, taps, preference clicks and view look-ups.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    protected Application app;

    @Before
    public void resetProcessState() {
        CloseGuard.setEnabled(false);
        app = RuntimeEnvironment.getApplication();
        // A new process in each test: the loader keeps its app list for the process.
        ReflectionHelpers.setStaticField(ThirdPartyApplicationLoader.class, "loadedApplications", null);
        ReflectionHelpers.setStaticField(ThirdPartyApplicationLoader.class, "loadListener", null);
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Marks the first-run guide as done, as the first service start does. */
    protected void guideDone() {
        prefs().edit().putBoolean("first_start_new_version", false).commit();
    }

    protected MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Lets the app's own worker threads (toggle, app loader) finish and runs what they posted and
     * what animations start, on the main looper.
     */
    protected void settle() {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            while (appThreadRunning()) {
                if (System.currentTimeMillis() > end) {
                    fail("the app's threads did not finish");
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        } while (appThreadRunning());
    }

    /** The app starts its threads as its own subclasses of Thread. */
    private static boolean appThreadRunning() {
        return runningThreads("de.ixlerel.rel.scrmd.tr.") > 0;
    }

    /** How many live threads are of a Thread subclass whose name starts so. */
    protected static int runningThreads(String classNamePrefix) {
        int running = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(classNamePrefix) && thread.isAlive()) {
                running++;
            }
        }
        return running;
    }

    /** A finger's tap on the view, then the app's reaction. */
    protected void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
    }

    /** Taps the row of the preference with this key in the home screen's preference list. */
    protected void clickPreference(Activity activity, String key) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.layPrefs);
        Preference preference = fragment.findPreference(key);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                settle();
                return;
            }
        }
        fail("no preference " + key);
    }

    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The tag of the guide step whose help the home screen shows. */
    protected static String currentStep(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.layPrefs).getTag();
    }

    /** Types name and description into the open profile wizard and taps a colour circle. */
    protected static void fillProfile(Activity activity, String name, String description, int colour) {
        View layTop = activity.findViewById(R.id.layTop);
        List<EditText> fields = find(layTop, EditText.class);
        fields.get(0).setText(name);
        fields.get(1).setText(description);
        if (colour >= 0) {
            HorizontalScrollView colours = find(layTop, HorizontalScrollView.class).get(0);
            find(colours, ImageView.class).get(colour).performClick();
        }
    }

    /** Installs an app with a launcher (or home screen) activity, as the package manager lists it. */
    protected void installApp(String packageName, String label, String category) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.nonLocalizedLabel = label;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN, null).addCategory(category), info);
    }

    /** Stores a profile row as the profile wizard does. */
    protected void addProfile(String name, String description, int colour) {
        new ProfilesDataBaseHelper(app).exeCommand(new Profile(name, description, colour).generateSQLInsertStatement());
    }

    /** A finger moving the bar to this value; release lifts it. */
    protected static void drag(SeekBar bar, int progress) {
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
    }

    protected static void release(SeekBar bar) {
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    protected static void sense(Sensor sensor, float... values) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    protected Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }
}
