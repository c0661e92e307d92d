/*
 * Runs the app's main screen: a large circular toggle that starts or stops ScreenModeService, two
 * buttons that open the brightness and angle wizards, a preferences fragment, and a navigation
 * drawer that lists the stored profiles. onCreate wires the views, stops a service that is already
 * running, counts launches for a rating prompt, and colours the toolbar from the profile saved in
 * the default shared preferences. Picking a drawer row writes that profile back to the same
 * preferences. Several fields are static so that static helpers such as resetActionButton can
 * reach the toggle, preferences and activity, so onCreate must run before any of them. While the
 * first-start flag is set, Back walks the setup wizard one step backwards instead of leaving.
 */
package de.ixlerel.rel.scrmd.tr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.ixlerel.rel.scrmd.tr.consts.Consts;
import de.ixlerel.rel.scrmd.tr.custom.view.AngleWizard;
import de.ixlerel.rel.scrmd.tr.custom.view.BrightnessWizard;
import de.ixlerel.rel.scrmd.tr.custom.view.CircleToggle;
import de.ixlerel.rel.scrmd.tr.custom.view.ProfileWizard;
import de.ixlerel.rel.scrmd.tr.database.ProfilesDataBaseHelper;
import de.ixlerel.rel.scrmd.tr.fragment.MainPreferencesFragment;
import de.ixlerel.rel.scrmd.tr.helperclasses.AnimationHelper;
import de.ixlerel.rel.scrmd.tr.helperclasses.MyAdapter;
import de.ixlerel.rel.scrmd.tr.helperclasses.Profile;
import de.ixlerel.rel.scrmd.tr.listeners.CircleToggleListener;
import de.ixlerel.rel.scrmd.tr.wizard.WizardChooser;

import java.util.List;

public class MainActivity extends ActionBarActivity implements View.OnClickListener, View.OnLongClickListener {

    private ImageButton btnBrightness, btnAngle;
    /**
     * Resting position of the toggle, recorded after its first layout by prepareNeededValues. Both
     * stay -1 until then, and resetActionButton moves the toggle back to these values.
     */
    private static float coorTglX = -1, coorTglY = -1;
    private static int lastAction = -1;
    /**
     * The preferences, their single shared editor and the activity are static so the static
     * helpers can use them. onCreate assigns all three, and every later write goes through the one
     * editor followed by commit().
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor edit;
    private static Activity context;
    private LinearLayout layTop, layMain;
    private long lastAnimation = -1;
    private final long DELAY_ANIMATION = 300;
    private long currentAnimation;
    /**
     * Static so prepareCustomServiceMenu and resetActionButton can reach the toggle without an
     * instance. It points at the view of the most recently created activity.
     */
    private static CircleToggle tglCircle;
    private Vibrator vibrator;
    private String currentProfile = "Jane Doe", currentSummary = "jane.doe@mail.example";
    private int PROFILECOLOR = Color.BLUE;
    /**
     * Per-instance guard so the resting position is captured only once for each activity, even
     * though onStart registers a new layout listener on every start.
     */
    private boolean isSet = false;
    private Toolbar toolbar;
    private ListView lsvDrawer;
    DrawerLayout Drawer;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    private List<Profile> profiles;
    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Kept here because the preferences hold their listeners only weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener blackListListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The static fields must be filled before prepareCustomServiceMenu on the next lines,
        // because that method reads them.
        context = this;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        edit = sharedPrefs.edit();
        btnAngle = (ImageButton) findViewById(R.id.btnstartangles);
        btnBrightness = (ImageButton) findViewById(R.id.btnstartbrightness);
        tglCircle = (CircleToggle) findViewById(R.id.tglService);
        layTop = (LinearLayout) findViewById(R.id.layTop);
        layMain = (LinearLayout) findViewById(R.id.lay);
        // Shows the toggle as on or off depending on whether the service is running and attaches
        // its listener. This runs before checkServiceState, which then switches it off if the
        // service was running.
        prepareCustomServiceMenu();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        btnBrightness.setOnClickListener(this);
        btnBrightness.setOnLongClickListener(this);
        btnAngle.setOnClickListener(this);
        btnAngle.setOnLongClickListener(this);
        // The preferences fragment goes into layPrefs, the same container the wizard steps use.
        // onBackPressed reads the tag of whatever fragment currently sits there.
        getFragmentManager().beginTransaction().replace(R.id.layPrefs, new MainPreferencesFragment()).commit();
        // Each creation of the activity resets the stored wizard step to 0.
        edit.putInt(Consts.SHAREDPREF_CURRENT_STEP, 0);
        edit.commit();

        // Opening the main screen stops a running service, so the service only runs while this
        // activity is closed.
        checkServiceState();
        validateUserUsage();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Without a saved profile, the title falls back to the app name and the colour falls back
        // to the primary colour resource.
        String currentProfileName = sharedPrefs.getString(Consts.SHAREDPREF_PROFILE_NAME, getString(R.string.app_name));
        int currentProfileColor = sharedPrefs.getInt(Consts.SHAREDPREF_PROFILE_COLOR, getResources().getColor(R.color.primary_color));

        layTop.setBackgroundColor(currentProfileColor);
        mToolbar.setBackgroundColor(currentProfileColor);

        mToolbar.setTitle(currentProfileName);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.abc_action_bar_home_description, R.string.abc_action_bar_home_description);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The drawer indicator is shown only once the first-start flag is false. During the setup
        // wizard the toolbar therefore shows no drawer icon.
        mDrawerToggle.setDrawerIndicatorEnabled(!sharedPrefs.getBoolean(Consts.FIRST_START, true));
        mDrawerToggle.syncState();
        if (!sharedPrefs.getBoolean(Consts.FIRST_START, true))
            mDrawerLayout.setActivated(false);

        // This must run before the touch listener below is added, because updateDrawer is what
        // assigns mRecyclerView.
        updateDrawer();

        // onSingleTapUp returns true, so onTouchEvent reports true only for the finger-up of a
        // single tap. Scrolls and long presses pass through to the list untouched.
        final GestureDetector mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                View child = rv.findChildViewUnder(e.getX(), e.getY());

                // Rows from position 1 on index straight into profiles, so a tap on row 3 selects
                // profiles.get(3). A tap on row 0 never switches the profile.
                if (child != null && mGestureDetector.onTouchEvent(e) && rv.getChildPosition(child) > 0) {

                    Profile current = profiles.get(rv.getChildPosition(child));
                    int profileColor = current.getColor();

                    mToolbar.setBackgroundColor(profileColor);
                    layTop.setBackgroundColor(profileColor);

                    mDrawerLayout.closeDrawer(Gravity.START);
                    mToolbar.setTitle(current.getName());
                    // Name, colour and description of the chosen profile are saved, so the next
                    // onCreate and buildHomeMenu pick up the same profile.
                    edit.putString(Consts.SHAREDPREF_PROFILE_NAME, current.getName());
                    edit.putInt(Consts.SHAREDPREF_PROFILE_COLOR, current.getColor());
                    edit.putString(Consts.SHAREDPREF_PROFILE_DES, current.getDescription());
                    edit.commit();

                    // After the drawer is rebuilt and the home menu restored, the preferences
                    // fragment is replaced. It is recreated while the newly saved profile is
                    // already stored.
                    updateDrawer();
                    buildHomeMenu();
                    getFragmentManager().beginTransaction().replace(R.id.layPrefs, new MainPreferencesFragment()).commit();

                    // Returning true consumes the tap so the list does not handle it as well.
                    return true;

                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        // Reloads the drawer whenever a preference key starting with the blacklist prefix changes.
        // Other keys are ignored.
        sharedPrefs.registerOnSharedPreferenceChangeListener(blackListListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.startsWith(Consts.BLACKLISTPOSITION))
                updateDrawer();
            }
        });

        // On first start, a dialog that cannot be cancelled leads straight into the
        // profile-creation step of the wizard.
        if (sharedPrefs.getBoolean(Consts.FIRST_START, true)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.first_use_user_information_title));
            builder.setMessage(getString(R.string.first_use_user_information));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.general_next), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    new ProfileWizard(context, layTop, mToolbar, ProfileWizard.State.NEW);
                    WizardChooser.showWizardStep(context, Consts.WIZARD_TAG_PROFILE_CREATION, ProfileWizard.State.NEW);
                }
            });
            builder.show();
        }
    }

    public void updateDrawer() {
        // Each call reads every profile from the database again and attaches a new adapter and
        // layout manager to the same RecyclerView. The touch listener added in onCreate therefore
        // stays in place.
        profiles = new ProfilesDataBaseHelper(context).getAllProfileEntries();

        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new MyAdapter(profiles, this, layTop, mDrawerLayout);
        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Re-syncs the drawer icon after the state is restored, so it matches whether the drawer
        // is open or closed.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * This method counts how often the user starts the app.
     * After five starts, or if he chose to rate later,
     * a dialog asking him to rate the app is shown.
     */
    private void validateUserUsage() {
        // The counter rises by one per start and stops at 5. Starting from 0, launches one to five
        // raise it to 5, and from the sixth launch the rating dialog is shown instead.
        int currentUsage = sharedPrefs.getInt(Consts.USER_USAGE_COUNT, 0);
        // A count equal to the limit or a pending "rate later" choice shows the dialog. Any other
        // state only adds one to the count and returns.
        boolean userWantToRate = sharedPrefs.getBoolean(Consts.USER_WANTS_TO_RATE_LATER, false);

        // Worked example with the count below the limit: each launch adds one until the count
        // equals the limit. From the next launch on the dialog appears, and because that path
        // never increments, the count stays at the limit until a button is pressed.
        if (!(currentUsage == Consts.USER_USAGE_LIMIT || userWantToRate)) {
            currentUsage++;
            edit.putInt(Consts.USER_USAGE_COUNT, currentUsage);
            edit.commit();
            return;
        }

        AlertDialog.Builder rateDialog = new AlertDialog.Builder(context);
        rateDialog.setTitle(getString(R.string.often_user_use_title));
        rateDialog.setMessage(getString(R.string.often_user_use_summary));
        rateDialog.setPositiveButton(getString(R.string.often_user_use_rate), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = "https://play.google.com/store/apps/details?id=" + "de.ixlerel.rel.scrmd.tr";
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse(url));
                startActivity(rateIntent);
                edit.putBoolean(Consts.USER_WANTS_TO_RATE_LATER, false);
                // Any count but 5 keeps the dialog from coming back.
                edit.putInt(Consts.USER_USAGE_COUNT, 6);
                edit.commit();
            }
        });
        rateDialog.setNegativeButton(getString(R.string.often_user_use_not_now), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "Not now" sets the rate-later flag, so the very next launch shows the dialog
                // again whatever the count is. It also resets the count to 0.
                edit.putBoolean(Consts.USER_WANTS_TO_RATE_LATER, true);
                edit.putInt(Consts.USER_USAGE_COUNT, 0);
                edit.commit();
            }
        });
        // Dismissing the dialog without a button leaves both values unchanged, so the dialog
        // returns on the next launch.
        rateDialog.setCancelable(true);
        rateDialog.show();
    }

    /**
     * Stops the service if it is running and switches the toggle off.
     */
    private void checkServiceState() {
        if (ScreenModeService.isRunning()) {
            final Intent iService = new Intent(this, ScreenModeService.class);
            tglCircle.setState(CircleToggle.ViewState.OFF);
            Toast.makeText(this, getString(R.string.general_service_stopped), Toast.LENGTH_SHORT).show();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears every notification this app has posted before stopping the service.
            notificationManager.cancelAll();
            stopService(iService);
        }
    }

    /**
     * This method hides the home icon of the Actionbar
     */
    private void prepareActionBar() {
        getActionBar().setDisplayShowHomeEnabled(false);
    }

    /**
     * This method measures the x and y coordinates of the huge
     * blue button. ( Will be needed to restore the button
     * from any other position due to an animation of the TopMenu )
     */
    private void prepareNeededValues() {
        // Observe view to get measures
        tglCircle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The first layout after creation gives the toggle's home position. Later layouts
                // of the same instance may report the toggle moved by an animation and are
                // ignored.
                if (!isSet) {
                    coorTglX = tglCircle.getX();
                    coorTglY = tglCircle.getY();
                    isSet = true;
                }
                // Each start adds one listener, which is done after its first layout.
                tglCircle.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start animation
        AnimationHelper.startAnimation(layMain);

        // Prepare all values which are needed
        prepareNeededValues();

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // An ad is requested only when a network is connected or connecting. Otherwise the ad view
        // is removed from the layout with GONE.
        if (isConnected) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first. Any other item falls through to the
        // default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Validating the passed extras of this activity.
     */
    private void validateExtra() {
        if (!getIntent().hasExtra(Consts.EXTRA_SERVICE_ACTION))
            return;
    }

    /**
     * This method checks the passed Action / Button which is clicked.
     * If the action didn't change, nothing will happen
     *
     * @param Action The button index like on / off button
     */
    private static void validateServiceActions(int Action) {
        Intent iService = new Intent(context, ScreenModeService.class);
        switch (Action) {
            case Consts.SERVICE_ACTION_START:
                if (lastAction != Consts.SERVICE_ACTION_START)
                    userReadyForStart(iService);
                break;
            case Consts.SERVICE_ACTION_PAUSE:
                if (lastAction != Consts.SERVICE_ACTION_PAUSE)
                    context.stopService(iService);
                break;
        }
        lastAction = Action;
    }

    // Called when user clicked the ON button: FinalCheck
    private static void userReadyForStart(Intent iService) {
        // Starts the service and closes this activity, so the activity is gone while the service
        // runs.
        startServiceWNoti(iService);
    }

    /**
     * This starts the service and closes the activity
     */
    private static void startServiceWNoti(Intent iService) {
        context.startService(iService);
        // Finishing here matters because onCreate stops a running service. Reopening the screen
        // later is what ends the service.
        context.finish();
    }

    /**
     * This method sets on class creation the state of the service
     * Also this method binds the listener to the ToggleButton
     */
    private static void prepareCustomServiceMenu() {
        // Initial toggle state comes from whether the service is running.
        CircleToggle.ViewState state = ScreenModeService.isRunning() ? CircleToggle.ViewState.ON : CircleToggle.ViewState.OFF;
        // The listener is cleared while the initial state is set, so any notification the toggle
        // sends for that change reaches no listener.
        tglCircle.setOnStateChanged(null);
        tglCircle.setState(state);
        tglCircle.setOnStateChanged(new CircleToggleListener() {

            @Override
            public void stateChanged(final CircleToggle.ViewState state) {
                // The callback's work is posted to the UI thread because it touches views and
                // starts animations.
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        final Intent iService = new Intent(context, ScreenModeService.class);
                        // The flag is true when the toggle was switched off. That branch only
                        // stops the service.
                        boolean isStarted = state == CircleToggle.ViewState.OFF;

                        if (isStarted) {
                            context.stopService(iService);
                        } else {

                            // Switching on plays the rotate animation first. The service starts
                            // only when the animation ends, so the wizard flag is cleared and the
                            // activity closes after the visual feedback.
                            Animation an = AnimationUtils.loadAnimation(context, R.anim.rotate);
                            tglCircle.startAnimation(an);
                            an.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    context.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Marks the wizard as finished
                                            if (sharedPrefs.getBoolean(Consts.FIRST_START, true)) {
                                                edit.putBoolean(Consts.FIRST_START, false);
                                                edit.commit();
                                            }
                                            // Starting the service also finishes the activity, so
                                            // nothing after this call runs on a visible screen.
                                            userReadyForStart(iService);
                                        }
                                    });
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Gets the ActionBarView and returns it.
     *
     * @return the actionBarView
     */
    public View getActionBarView() {
        Window window = getWindow();
        View v = window.getDecorView();
        // The framework's action bar container id is looked up by name at runtime, because it is
        // not exposed as a constant.
        int resId = getResources().getIdentifier("action_bar_container", "id", "android");
        return v.findViewById(resId);
    }

    @Override
    public void onBackPressed() {
        if (sharedPrefs.getBoolean(Consts.FIRST_START, true)) {
            String previousStep = null;
            // Maps the wizard step now in layPrefs to the one before it: brightness, vertical
            // angles, horizontal angles, white list, profile creation. Profile creation maps to
            // itself, so Back cannot leave the wizard.
            switch (getFragmentManager().findFragmentById(R.id.layPrefs).getTag()) {
                case Consts.WIZARD_TAG_BRIGHTNESS:
                    previousStep = Consts.WIZARD_TAG_ANGLES_VERT;
                    break;
                case Consts.WIZARD_TAG_ANGLES_VERT:
                    previousStep = Consts.WIZARD_TAG_ANGLES_HORI;
                    break;
                case Consts.WIZARD_TAG_ANGLES_HORI:
                    previousStep = Consts.WIZARD_TAG_WHITE_LIST;
                    break;
                case Consts.WIZARD_TAG_WHITE_LIST:
                    previousStep = Consts.WIZARD_TAG_PROFILE_CREATION;
                    break;
                case Consts.WIZARD_TAG_PROFILE_CREATION:
                    previousStep = Consts.WIZARD_TAG_PROFILE_CREATION;
                    break;

            }
            // The previous step is reopened in UPDATE state, so data already entered is edited
            // rather than created again.
            WizardChooser.showWizardStep(this, previousStep, ProfileWizard.State.UPDATE);
            return;
        }
        // On the home menu, Back finishes the activity. Execution still falls through:
        // buildHomeMenu then returns at once, and resetActionButton runs.
        if (isHomeMenu())
            finish();
        // On any other menu, Back restores the two home buttons and puts the toggle back in place.
        buildHomeMenu();
        resetActionButton();
    }

    /**
     * This resets the circleview to the default properties
     */
    public static void resetActionButton() {
        // Nothing to do when the toggle already sits at its recorded height. While the height is
        // still unmeasured (-1), the toggle is always reset.
        if (tglCircle.getY() == coorTglY)
            return;
        // Rebinds the service state and listener, then restores the on and off colours and the two
        // bitmaps: index 0 for stopped, index 1 for running.
        prepareCustomServiceMenu();

        tglCircle.setBackgroundOn(context.getResources().getColor(R.color.tgl_service_on));
        tglCircle.setBackgroundOff(context.getResources().getColor(R.color.tgl_service_off));
        Bitmap[] bitmaps = new Bitmap[]{BitmapFactory.decodeResource(context.getResources(),
                R.drawable.img_service_stopped), BitmapFactory.decodeResource(context.getResources(), R.drawable.img_service_running)};
        tglCircle.setBitmaps(bitmaps);

        // The toggle fades in over 300 ms while it jumps back to its recorded coordinates.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300);
        tglCircle.startAnimation(anim);
        tglCircle.setY(coorTglY);
        tglCircle.setX(coorTglX);
    }

    private boolean isHomeMenu() {
        // The home menu is showing when layTop's first child is one of the two start buttons. An
        // empty layTop counts as not home.
        return layTop.getChildCount() != 0 && (layTop.getChildAt(0).getId() == btnBrightness.getId() || layTop.getChildAt(0).getId() == btnAngle.getId());
    }

    /**
     * This method builds up the HomeMenu
     */
    public void buildHomeMenu() {
        // Returns early if already home, so the buttons are never added twice to layTop.
        if (isHomeMenu())
            return;
        mToolbar.setTitle(sharedPrefs.getString(Consts.SHAREDPREF_PROFILE_NAME, getString(R.string.app_name)));
        // Wizards replace layTop's content, so it is cleared and the two buttons are added again
        // in a centred horizontal row.
        layTop.removeAllViews();
        layTop.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        layTop.setOrientation(LinearLayout.HORIZONTAL);
        layTop.addView(btnBrightness);
        layTop.addView(btnAngle);
        AnimationHelper.startAnimation(layTop);
        // Lets the preferences fragment re-check its conditions once the home menu is back.
        MainPreferencesFragment.checkConditions();
    }

    /**
     * This makes a simple Toast. It is implemented
     * on the mainThread via runOnUiTHread
     *
     * @param Message Set here your message
     */
    private void toastOnMainActivity(final String Message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(MainActivity.this, Message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onLongClick(View view) {
        // Vibrates for 50 ms as feedback for the long press.
        vibrator.vibrate(50);
        String profileName = sharedPrefs.getString(Consts.SHAREDPREF_PROFILE_NAME, "default");
        switch (view.getId()) {
            case R.id.btnstartbrightness:

                // Settings are stored per profile under the profile name followed by a key
                // constant; profile "Work" reads "Work" plus the max-brightness key. A value that
                // was never saved shows as -1%.
                toastOnMainActivity(getString(R.string.user_feedback_current_max_bright_lvl) + sharedPrefs.getInt(profileName + Consts.SHAREDPREF_MAX_BRIGHTNESS, -1) + "%\n"
                        + getString(R.string.user_feedback_current_min_bright_lvl) + sharedPrefs.getInt(profileName + Consts.SHAREDPREF_MIN_BRIGHTNESS, -1) + "%");
                break;
            case R.id.btnstartangles:
                toastOnMainActivity(getString(R.string.user_feedback_current_hor_angle) + sharedPrefs.getInt(profileName + Consts.SHAREDPREF_HORIZ_ANGEL, -1) + "°\n"
                        + getString(R.string.user_feedback_current_vert_angle) + sharedPrefs.getInt(profileName + Consts.SHAREDPREF_VERT_ANGEL, -1) + "°");
                break;
            default:
                break;
        }
        // Returning false leaves the long press unconsumed, so the framework may still deliver
        // onClick when the finger lifts.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnstartbrightness:
                // Slides the button from 10 px above its place to 500 px below it over 300 ms. The
                // brightness wizard is built only when the slide ends.
                TranslateAnimation an = new TranslateAnimation(0, 0, -10, 500);
                an.setDuration(300);
                an.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        new BrightnessWizard(context, layTop).buildShowWizard();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                btnBrightness.startAnimation(an);
                break;
            case R.id.btnstartangles:
                // Same slide for the angle button. Its wizard opens at the horizontal-angle step.
                TranslateAnimation anim = new TranslateAnimation(0, 0, -10, 500);
                anim.setDuration(300);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        new AngleWizard().showWizard(context, layTop, AngleWizard.Angles.HORIZONTAL);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                btnAngle.startAnimation(anim);
                break;
            default:
                break;
        }
    }
}
