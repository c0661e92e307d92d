/*
 * Fills a navigation drawer list whose first row is a header for the current profile and whose
 * other rows show one profile each with its name, description and color. The header's name,
 * description and color are read from the default SharedPreferences once, when the adapter is
 * built. Binding the header registers a listener with ThirdPartyApplicationLoader and starts a
 * load. When the loaded list arrives, the header shows the icons of apps stored as selected for
 * the current profile. The header's arrow buttons scroll that icon strip by a fixed step per tap,
 * and keep scrolling while held through a background thread that polls the shared scroll flag; its
 * other buttons delete the current profile or open a ProfileWizard.
 */
package de.ixlerel.rel.scrmd.tr.helperclasses;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.ixlerel.rel.scrmd.tr.R;
import de.ixlerel.rel.scrmd.tr.consts.Consts;
import de.ixlerel.rel.scrmd.tr.custom.view.ProfileWizard;
import de.ixlerel.rel.scrmd.tr.database.ProfilesDataBaseHelper;
import de.ixlerel.rel.scrmd.tr.listeners.LoadListener;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
   /**
    * Values returned by getItemViewType and passed back to onCreateViewHolder and the ViewHolder
    * constructor, which pick the layout and the views to look up.
    */
   private static final int TYPE_HEADER = 0;
   private static final int TYPE_ITEM = 1;
   private List<Profile> profiles;
   private Activity context;
   /**
    * Name, description and backgroundColor are a snapshot taken in the constructor and are not
    * refreshed while this adapter lives.
    */
   private String name;
   private String description;
   private int backgroundColor;
   private LinearLayout operatingLayout;
   private Toolbar toolbar;
   private DrawerLayout drawer;
   /**
    * Set and cleared on the UI thread by both arrow buttons and polled by scrollApps threads;
    * volatile so a running loop sees the change.
    */
   private volatile boolean scroll = false;
   /**
    * Name and description fall back to empty strings and the color to the primary color resource
    * when nothing is stored; the toolbar is looked up in the activity's layout for use by
    * ProfileWizard.
    */
   public MyAdapter(List<Profile> profiles, Activity context, LinearLayout operatingLayer, DrawerLayout drawer) {
      this.context = context;
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      this.profiles = profiles;
      name = preferences.getString(Consts.SHAREDPREF_PROFILE_NAME, "");
      description = preferences.getString(Consts.SHAREDPREF_PROFILE_DES, "");
      backgroundColor = preferences.getInt(Consts.SHAREDPREF_PROFILE_COLOR, context.getResources().getColor(R.color.primary_color));
      this.operatingLayout = operatingLayer;
      toolbar = (Toolbar) context.findViewById(R.id.toolbar);
      this.drawer = drawer;
   }

   @Override
   public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v;
      ViewHolder viewHolder = null;
      if (viewType == TYPE_ITEM) {
         v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer, parent, false);
         viewHolder = new ViewHolder(v, viewType);
      } else if (viewType == TYPE_HEADER) {
         v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_user_row, parent, false);
         viewHolder = new ViewHolder(v, viewType);
      }
      return viewHolder;
   }

   @Override
   public void onBindViewHolder(final ViewHolder holder, int position) {
      // Rows follow list indexes: row n shows profiles.get(n), and row 0 binds the header instead.
      if (holder.Holderid == TYPE_ITEM) {
         holder.title.setText(profiles.get(position).getName());
         holder.summary.setText(profiles.get(position).getDescription());
         holder.imgProfileColor.setBackgroundColor(profiles.get(position).getColor());
      } else {

         // The loader holds a single static listener, so each header bind replaces the one
         // registered before it.
         ThirdPartyApplicationLoader.setOnApplicationPreparingListener(new LoadListener() {
            @Override
            public void startedLoading() {
            }

            @Override
            public void loading() {
            }

            @Override
            public void loaded(final List<ApplicationInformation> apps) {
               // The loaded callback runs on the loader's background thread, so the views are
               // changed on the UI thread.
               context.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

                     // A HorizontalScrollView can hold only one direct child, so the previous
                     // strip is removed before a new one is added.
                     holder.layWhitelistApps.removeAllViews();
                     LinearLayout layApps = new LinearLayout(context);
                     layApps.setOrientation(LinearLayout.HORIZONTAL);
                     for (ApplicationInformation currentApp : apps) {
                        // The key joins the prefix, the package name, "$" and the profile name
                        // read from preferences now, e.g. package com.example.mail and profile
                        // Work give the prefix followed by com.example.mail$Work.
                        String key = Consts.BLACKLISTPOSITION + currentApp.getPackageName() + "$" + preferences.getString(Consts.SHAREDPREF_PROFILE_NAME, "");
                        boolean isWhiteListApp = preferences.contains(key);
                        if (isWhiteListApp) {
                           // An app is shown only when its key exists and holds true; the default
                           // is never used because contains was checked first.
                           boolean selected = preferences.getBoolean(key, true);
                           if (selected) {
                              //Set icon
                              ImageView appIcon = new ImageView(context);
                              // Each icon is 125 by 125 pixels with 10 pixels of horizontal
                              // padding.
                              appIcon.setLayoutParams(new LinearLayout.LayoutParams(125, 125));
                              appIcon.setPadding(10, 0, 10, 0);
                              appIcon.setImageDrawable(currentApp.getApplicationIcon());
                              layApps.addView(appIcon);
                           }
                        }
                     }
                     holder.layWhitelistApps.addView(layApps);
                  }
               });
            }
         });
         // The returned list is ignored; the icons are filled in only through the loaded callback.
         ThirdPartyApplicationLoader.loadAllApplications(context);

         holder.viewGroup.setBackgroundColor(backgroundColor);
         holder.Name.setText(name);
         holder.description.setText(description);

         holder.iBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // A tap moves the strip 50 pixels right; HorizontalScrollView keeps the position
               // within its content.
               int currentX = holder.layWhitelistApps.getScrollX();
               holder.layWhitelistApps.scrollTo(currentX + 50, 0);
            }
         });
         // Pressing starts a thread stepping 15 pixels every 100 ms until release; since the touch
         // is not consumed, the release also triggers the click's 50-pixel step.
         holder.iBtnNext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               switch (event.getAction()) {
                  case MotionEvent.ACTION_DOWN:
                     scroll = true;
                     break;
                  case MotionEvent.ACTION_UP:
                  case MotionEvent.ACTION_CANCEL:
                     scroll = false;
                     break;
               }
               // Only a touch down starts a scroll thread, and each thread stops once the flag is
               // false.
               if (event.getAction() == MotionEvent.ACTION_DOWN)
                  scrollApps(holder.layWhitelistApps, false);
               // Not consumed, so a tap also reaches the click listener.
               return false;
            }
         });
         // Mirrors the next button's touch handling but scrolls left.
         holder.iBtnPrevious.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               switch (event.getAction()) {
                  case MotionEvent.ACTION_DOWN:
                     scroll = true;
                     break;
                  case MotionEvent.ACTION_UP:
                  case MotionEvent.ACTION_CANCEL:
                     scroll = false;
                     break;
               }
               if (event.getAction() == MotionEvent.ACTION_DOWN)
                  scrollApps(holder.layWhitelistApps, true);
               return false;
            }
         });
         holder.iBtnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               int currentX = holder.layWhitelistApps.getScrollX();
               holder.layWhitelistApps.scrollTo(currentX - 50, 0);
            }
         });
         holder.iBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The click already runs on the UI thread, so runOnUiThread runs this at once.
               context.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     // Deletes the profile named in preferences now, with "default" when none is
                     // stored, which can differ from the name shown in the header.
                     String currentProfileName = PreferenceManager.getDefaultSharedPreferences(context).getString(Consts.SHAREDPREF_PROFILE_NAME, "default");
                     ProfilesDataBaseHelper dataBaseHelper = new ProfilesDataBaseHelper(context);
                     boolean deleted = dataBaseHelper.deleteProfile(currentProfileName);
                     // A false result shows the message that at least one profile must remain.
                     if (!deleted) {
                        Toast.makeText(context, context.getString(R.string.profile_deletion_at_least_one), Toast.LENGTH_LONG).show();
                     } else {
                        Toast.makeText(context, currentProfileName + context.getString(R.string.profile_deleted), Toast.LENGTH_LONG).show();
                     }
                  }
               });


            }
         });
         holder.iBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The wizard is created only for its effect in UPDATE state; no reference is kept.
               new ProfileWizard(context, operatingLayout, toolbar, ProfileWizard.State.UPDATE);
               drawer.closeDrawer(GravityCompat.START);
            }
         });
         holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               context.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     // Same as editing, but opens the wizard in NEW state.
                     new ProfileWizard(context, operatingLayout, toolbar, ProfileWizard.State.NEW);
                     drawer.closeDrawer(GravityCompat.START);
                  }
               });
            }
         });
      }
   }

   /**
    * Each started thread posts one step of 15 pixels, left when previously is true, then sleeps
    * 100 ms, so about 150 pixels per second. It stops at the first check after the flag is
    * cleared, so one more posted step can land after release. An interrupted sleep is printed and
    * the loop goes on.
    */
   private void scrollApps(final HorizontalScrollView scrollView, final boolean previously) {
      new Thread() {
         @Override
         public void run() {
            while (scroll) {
               context.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     if (previously) {
                        scrollView.scrollTo(scrollView.getScrollX() - 15, 0);
                     } else {
                        scrollView.scrollTo(scrollView.getScrollX() + 15, 0);
                     }
                  }
               });
               try {
                  Thread.sleep(100);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }
         }
      }.start();


   }

   @Override
   public int getItemCount() {
      // The count equals the list size, with row 0 used by the header.
      return profiles.size();
   }

   @Override
   public int getItemViewType(int position) {
      if (isPositionHeader(position)) {
         return TYPE_HEADER;
      }

      return TYPE_ITEM;
   }

   private boolean isPositionHeader(int position) {
      return position == 0;
   }


   /**
    * Looks up only the views of its own type; the others stay null, and Holderid tells
    * onBindViewHolder which set is present.
    */
   public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      int Holderid;
      private ViewGroup viewGroup;
      private TextView title;
      private TextView summary;
      private ImageView imgProfileColor;
      private TextView Name;
      private TextView description;
      private ImageButton btnAdd;
      private ImageButton iBtnEdit;
      private ImageButton iBtnPrevious;
      private ImageButton iBtnNext;
      private ImageButton iBtnDelete;
      private HorizontalScrollView layWhitelistApps;

      public ViewHolder(View itemView, int ViewType) {
         super(itemView);
         itemView.setClickable(true);
         itemView.setOnClickListener(this);
         if (ViewType == TYPE_ITEM) {
            imgProfileColor = (ImageView) itemView.findViewById(R.id.imvProfileColor);
            title = (TextView) itemView.findViewById(R.id.lblItemTitle);
            summary = (TextView) itemView.findViewById(R.id.lblItemSummary);
            Holderid = TYPE_ITEM;
         } else {
            Name = (TextView) itemView.findViewById(R.id.name);
            description = (TextView) itemView.findViewById(R.id.email);
            viewGroup = (LinearLayout) itemView.findViewById(R.id.user_layer);
            btnAdd = (ImageButton) itemView.findViewById(R.id.imgAddProfile);
            layWhitelistApps = (HorizontalScrollView) itemView.findViewById(R.id.lay_current_profile_apps);
            iBtnNext = (ImageButton) itemView.findViewById(R.id.iBtnNext);
            iBtnPrevious = (ImageButton) itemView.findViewById(R.id.iBtnPrevious);
            iBtnDelete = (ImageButton) itemView.findViewById(R.id.iBtnDeleteProfile);
            iBtnEdit = (ImageButton) itemView.findViewById(R.id.iBtnEditProfile);
            Holderid = TYPE_HEADER;
         }
      }

      @Override
      public void onClick(View v) {

      }
   }
}
