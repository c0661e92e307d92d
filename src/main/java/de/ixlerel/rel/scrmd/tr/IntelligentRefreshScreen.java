/*
 * Shows a short-lived window that wakes or brightens the display, then closes itself. onCreate
 * reads the profile name from the launching intent and uses it to look up per-profile preferences
 * for lock-screen display and brightness. When asked, it applies the intent's brightness
 * percentage to both the window and the system setting. onStart then optionally vibrates and
 * finishes the activity about 100 ms later.
 */
package de.ixlerel.rel.scrmd.tr;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import de.ixlerel.rel.scrmd.tr.consts.Consts;
import de.ixlerel.rel.scrmd.tr.listeners.AdminReceiver;

public class IntelligentRefreshScreen extends Activity {

    private DevicePolicyManager mDevicePolicyManager;
    private Vibrator vibrator;
    private Activity activity;
    private SharedPreferences pref;
    /**
     * Prefixes every preference key read in onCreate, so each profile keeps its own lock and
     * brightness settings.
     */
    private String currentProfileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Window win = getWindow();

        pref = PreferenceManager.getDefaultSharedPreferences(activity);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Without the extra, the "default" profile's keys are used.
        currentProfileName = getIntent().hasExtra(Consts.REFRESHSCREEN_PROFILE_NAME) ? getIntent().getStringExtra(Consts.REFRESHSCREEN_PROFILE_NAME) : "default" ;
        // These flags keep the screen on while the window takes no touches or focus, so input
        // passes to whatever lies behind it.
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );



        Log.i("APPPPP", currentProfileName);

        // The keyguard flags are added only when this profile enables device lock and
        // AdminReceiver is an active device admin.
        if (pref.getBoolean(currentProfileName + Consts.DEVICE_LOCK, false)) {
            mDevicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
            ComponentName mDeviceAdmin = new ComponentName(IntelligentRefreshScreen.this,
                    AdminReceiver.class);
            if (mDevicePolicyManager.isAdminActive(mDeviceAdmin)) {// show over the lock screen and wake the display
                win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        }

        if (getIntent().hasExtra(Consts.FLAG_EXTRA_BRIGHTNESS)) {
            if (pref.getBoolean(currentProfileName + Consts.SHAREDPREF_USE_BRIGHTNESS, false)) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // The current window brightness is the fallback, though this branch runs only when
                // the extra exists.
                float brightness = getIntent().getFloatExtra(Consts.FLAG_EXTRA_BRIGHTNESS, lp.screenBrightness);
                if (pref.getBoolean(currentProfileName + Consts.SHAREDPREF_USE_BRIGHTNESS, true)) {
                    // The window takes the 0–100 percentage as 0 to 1, and the system setting on
                    // a 0–255 scale. For example, 50 gives 0.5 for the window, and the setting
                    // receives 127 because the int cast truncates 127.5.
                    lp.screenBrightness = brightness / 100.0f;

                    // Stores the 0–1 window value, not the percentage, and commit writes it
                    // synchronously before the system setting changes.
                    pref.edit().putFloat("lastBri", lp.screenBrightness).commit();
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (lp.screenBrightness * 255.0f));
                }

                // Edits to the attributes object take effect only once they are set back on the
                // window.
                getWindow().setAttributes(lp);
            }
        }
    }

    @Override
    protected void onStart() {
        // The thread only posts work back to the UI thread, so the vibration, pause and finish run
        // there in that order.
        new Thread() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This key has no profile prefix, so vibration feedback is shared by
                            // all profiles.
                            if (pref.getBoolean(Consts.USER_FEEDBACK_VIBRATE, false)) {
                                vibrator.vibrate(50);
                            }
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Finishing follows the catch, so the activity closes even if the sleep is
                        // interrupted.
                        finish();
                    }

                });
            }
        }.start();
        super.onStart();
    }
}
