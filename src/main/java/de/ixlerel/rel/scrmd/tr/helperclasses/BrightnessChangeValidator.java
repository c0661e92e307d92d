package de.ixlerel.rel.scrmd.tr.helperclasses;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import de.ixlerel.rel.scrmd.tr.IntelligentRefreshScreen;
import de.ixlerel.rel.scrmd.tr.consts.Consts;
import de.ixlerel.rel.scrmd.tr.database.ProfilesDataBaseHelper;
import de.ixlerel.rel.scrmd.tr.listeners.AdminReceiver;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Main validator to change brightness settings resp. the screen
 */
public class BrightnessChangeValidator implements SensorEventListener {
    private final Context mContext;
    private final SharedPreferences sharedPrefs;
    private final SharedPreferences.Editor editor;
    /**
     * Minimum time in ms between two applied changes. lastChange == -1 means no change has been
     * applied yet.
     */
    private final long DELAY_CHANGE = 1500;
    private ComponentName mComponentName;
    private DevicePolicyManager mDevicePolicyManager;
    private List<String> blackList;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private long lastChange = -1;
    private SensorManager sensorManager;
    private Sensor proximity;
    private boolean proximityPocket=false, tempGround=false;

    /**
     * -1 until the first change is applied. Until then the same-position check is skipped, so the
     * first call can act even though tempGround starts as false.
     */
    private int first_start = -1;

    public BrightnessChangeValidator(Context context) {
        mContext = context;
        mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mComponentName = new ComponentName(context, AdminReceiver.class);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "DeviceInUseWakeLock");
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = sharedPrefs.edit();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        loadPrefs();
        // Each new instance overwrites the stored fallback with the settings in effect at that
        // moment.
        saveCurrentSettings();
        // Proximity readings only update proximityPocket.
        sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Saveing the current brightness settings as fallback.
     */
    private void saveCurrentSettings() {
        try {
            int fallBackBrightness, fallBackBrightnessMode, fallBackScreenOffTimeOut;
            fallBackBrightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            fallBackBrightnessMode = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            fallBackScreenOffTimeOut = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);

            editor.putInt(Consts.SHAREDPREF_FALLBACK_SCREEN_BRIGHTNESS, fallBackBrightness);
            editor.putInt(Consts.SHAREDPREF_FALLBACK_SCREEN_MODE, fallBackBrightnessMode);
            editor.putInt(Consts.SHAREDPREF_FALLBACK_SCREEN_TIMEOUT, fallBackScreenOffTimeOut);
            editor.commit();
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Validate the existance of the current settings
     *
     * @return  True if the fallback is correct and action on the settings was executed. Otherwise false
     */
    public boolean loadFallBack() {
        // -1 marks a value that was never saved. The settings are restored only when all three
        // values exist.
        boolean executedAction = false;
        int fallBackBrightness, fallBackBrightnessMode, fallBackScreenOffTimeOut;
        fallBackBrightness = sharedPrefs.getInt(Consts.SHAREDPREF_FALLBACK_SCREEN_BRIGHTNESS, -1);
        fallBackBrightnessMode = sharedPrefs.getInt(Consts.SHAREDPREF_FALLBACK_SCREEN_MODE, -1);
        fallBackScreenOffTimeOut = sharedPrefs.getInt(Consts.SHAREDPREF_FALLBACK_SCREEN_TIMEOUT, -1);
        if (fallBackBrightness != -1 && fallBackBrightnessMode != -1 && fallBackScreenOffTimeOut != -1) {
            executedAction = true;
        }
        if (executedAction) {
            // Writing system settings needs the WRITE_SETTINGS permission.
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, fallBackBrightness);
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, fallBackBrightnessMode);
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, fallBackScreenOffTimeOut);
        }
        return executedAction;
    }


    /**
     * Overall preferences are read
     */
    private void loadPrefs() {
        sharedPrefs.getInt(Consts.SHAREDPREF_MAX_BRIGHTNESS, -1);
        sharedPrefs.getInt(Consts.SHAREDPREF_MIN_BRIGHTNESS, -1);
        sharedPrefs.getInt(Consts.SHAREDPREF_VERT_ANGEL, 15);
        sharedPrefs.getInt(Consts.SHAREDPREF_HORIZ_ANGEL, 8);
    }

    /**
     * Validate if the current process is a member of a profile
     *
     * @return Return the hashtable with action boolean as "key" and profile name as "value", or null
     */
    private Hashtable<Boolean, String> validateProfileSettings() {
        String currentSuffixApplicationPackageName = Consts.BLACKLISTPOSITION + foregroundPackageName();
        ProfilesDataBaseHelper dbHelper = new ProfilesDataBaseHelper(mContext);
        List<Profile> profiles = dbHelper.getAllProfileEntries();
        boolean isCurrentAppWhiteList;
        for (Profile currentProfile : profiles) {
            // contains() rather than getBoolean: a profile matches as soon as its key exists, even
            // when the stored value is false. The first matching profile wins.
            isCurrentAppWhiteList = sharedPrefs.contains(currentSuffixApplicationPackageName + "$" + currentProfile.getName());
            if (isCurrentAppWhiteList) {
                boolean isActionAvailable = sharedPrefs.getBoolean(currentSuffixApplicationPackageName + "$" + currentProfile.getName(), false);
                Hashtable<Boolean, String> hashtable = new Hashtable<Boolean, String>();
                // The single entry maps the stored boolean to the profile name; updateBrightness
                // reads both back.
                hashtable.put(isActionAvailable, currentProfile.getName());
                return hashtable;
            }
        }
        return null;
    }

    /**
     * Loops up the application Package name and checks if it is tracked in the black list
     *
     * @return true if the package name is tracked
     */
    private boolean isBlackListApp() {
        String packageName = foregroundPackageName();
        Log.i("APPPPP", packageName);
        Map<String, ?> key = sharedPrefs.getAll();
        return key.containsKey(Consts.BLACKLISTPOSITION + packageName);
    }

    /**
     * The package of the app in front. From Android 5.1 on, the running processes hold only this
     * app's own, so there it is the last app moved to the foreground in the past day's usage
     * events, which need usage access; without it the name is empty and matches no profile.
     * Before, it is the first entry of getRunningAppProcesses.
     */
    private String foregroundPackageName() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            UsageEvents events = usageStatsManager.queryEvents(now - AlarmManager.INTERVAL_DAY, now);
            UsageEvents.Event event = new UsageEvents.Event();
            String packageName = "";
            while (events.getNextEvent(event)) {
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packageName = event.getPackageName();
                }
            }
            return packageName;
        }
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = manager.getRunningAppProcesses();
        return tasks.get(0).processName;
    }

    /**
     * Does the validation to check if we should change the brightness
     *
     * @return always false
     */
    public boolean validate() {
        sharedPrefs.getInt(Settings.System.SCREEN_BRIGHTNESS, -1);
        return false;
    }


    /**
     * the trick is now to change the screen brightness
     *
     * @param onGround True if the device lies on the ground
     */
    public void updateBrightness(boolean onGround) {
        String profileName = "";
        boolean isAction = false;
        Hashtable<Boolean, String> values = validateProfileSettings();
        // Without a matching profile, isAction stays false, nothing is applied and lastChange is
        // not updated.
        if (values != null) {
            profileName = values.values().toArray()[0].toString();
            isAction = values.keys().nextElement();
        }
        long currentTime = System.currentTimeMillis();
        if (lastChange == -1 || (currentTime - lastChange) >= DELAY_CHANGE) {
            // Nothing to do if the position did not change since the last run
            if (first_start != -1 && tempGround == onGround) {
                return;
            }

            ContentResolver cResolver = mContext.getContentResolver();
            try {
                int currentBrightnessMode = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
                // Switching to manual keeps automatic adjustment from overriding the brightness
                // that is set.
                if (currentBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

                }
            } catch (android.provider.Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            Intent changeBrightnessIntent = new Intent(mContext, IntelligentRefreshScreen.class);

            changeBrightnessIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);

            float brightnessToApply = 0f;
            if (isAction) {
                if (onGround) {
                    // Defaults to 1 when the profile has no stored minimum. The int is widened to
                    // float for the intent extra.
                    brightnessToApply = getMinBrightness(profileName);
                    // Locking needs both the profile's lock option and an active device admin. The
                    // wake lock is released first so it does not keep the screen on.
                    if (sharedPrefs.getBoolean(profileName + Consts.DEVICE_LOCK, false) && isAdmin) {
                        if (wakeLock.isHeld())
                            wakeLock.release();
                        mDevicePolicyManager.lockNow();
                    }
                } else {
                    brightnessToApply = getMaxBrightness(profileName);
                    if (sharedPrefs.getBoolean(profileName + Consts.DEVICE_LOCK, false)) {
                        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired.
                        // Releasing it right away makes this a wake-up pulse, so the screen is not
                        // held on.
                        if (!wakeLock.isHeld()) {
                            wakeLock.acquire();
                            wakeLock.release();
                        }
                    }
                }
                // With the lock option on, locking and waking replace the brightness change, and
                // no activity is started.
                if (!sharedPrefs.getBoolean(profileName + Consts.DEVICE_LOCK, false)) {
                    changeBrightnessIntent.putExtra(Consts.FLAG_EXTRA_BRIGHTNESS, brightnessToApply);
                    changeBrightnessIntent.putExtra(Consts.REFRESHSCREEN_PROFILE_NAME, profileName);
                    mContext.startActivity(changeBrightnessIntent);
                }
                tempGround = onGround;
                first_start = 1;
                lastChange = System.currentTimeMillis();

            }
        }
    }


    /**
     * Max Brightness defined by the user
     *
     * @param profileName Name of the profile that is used
     * @return Maximum value of brightness
     */
    int getMaxBrightness(String profileName) {
        return sharedPrefs.getInt(profileName + Consts.SHAREDPREF_MAX_BRIGHTNESS, 1);
    }

    /**
     * Min Brightness defined by the user
     *
     * @param profileName Name of the profile that is used
     * @return Min value of brightness
     */
    int getMinBrightness(String profileName) {
        return sharedPrefs.getInt(profileName + Consts.SHAREDPREF_MIN_BRIGHTNESS, 1);
    }

    /**
     * Angle defined by the user for the horizontaly axis.
     *
     * @return Angle in degree
     */
    public int getAngleHoriz() {
        int i = sharedPrefs.getInt(sharedPrefs.getString(Consts.SHAREDPREF_PROFILE_NAME, "default") + Consts.SHAREDPREF_HORIZ_ANGEL, 8);
        // Values below 2 are raised to 2: a stored 0 returns 2, and the default is 8.
        if (i < 2) {
            i = 2;
        }
        return i;
    }

    /**
     * Angle defined by the user for the verticaly axis.
     *
     * @return Angle in degree
     */
    public int getAngleVert() {
        int i = sharedPrefs.getInt(sharedPrefs.getString(Consts.SHAREDPREF_PROFILE_NAME, "default") + Consts.SHAREDPREF_VERT_ANGEL, 15);
        // Same lower bound of 2 as the horizontal angle; the default is 15.
        if (i < 2) {
            i = 2;
        }
        return i;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final Sensor sensor = event.sensor;
        final int type = sensor.getType();
        if (type == Sensor.TYPE_PROXIMITY) {
            // Many proximity sensors report only 0 or their maximum range, so any value below the
            // maximum counts as covered.
            proximityPocket = event.values[0] < proximity.getMaximumRange();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Stops the proximity readings that the constructor started.
     */
    public void unreg() {
        sensorManager.unregisterListener(this);
    }
}
