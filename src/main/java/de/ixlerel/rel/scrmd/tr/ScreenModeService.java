/*
 * Runs as a background service that watches the accelerometer, and optionally the proximity
 * sensor, and hands each changed tilt reading to a BrightnessChangeValidator, which decides the
 * brightness. onCreate reads the angle bounds from the validator, registers the sensors and posts
 * a running notification with a pause action. onDestroy writes the fallback screen settings, swaps
 * in a paused notification with a start action and unregisters the listeners. The static
 * preference and context fields are set in onCreate and read by the static notification methods,
 * so those methods only work after onCreate has run.
 */
package de.ixlerel.rel.scrmd.tr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;

import de.ixlerel.rel.scrmd.tr.consts.Consts;
import de.ixlerel.rel.scrmd.tr.helperclasses.BrightnessChangeValidator;
import de.ixlerel.rel.scrmd.tr.listeners.NotificationReceiver;

/**
 * The Service that does the actual work of this app
 * runs in background and controls the screen brightness
 */
public class ScreenModeService extends Service implements SensorEventListener {

    private final IBinder mBinder = new LocalBinder();
    //set when context is available
    private static SharedPreferences sharedPrefs;
    private static boolean running = false;
    private static Context context;
    //negativ angle on Y axes
    private int angleYMinus;
    // angle to be use as on the ground
    private int angleY;
    private int angleX;
    /**
     * Scaled readings from the last processed event; both start at 0, so a first reading of
     * exactly (0, 0) is treated as unchanged and skipped.
     */
    private float lastX;
    private float lastY;
    private static Notification noti = null;
    private BrightnessChangeValidator validator;
    private String currentProfileName;
    /**
     * Set on every proximity event and read on accelerometer events; it stays false when the
     * proximity listener was never registered.
     */
    private boolean Inpocket = false;
    private boolean force = false;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //init fields
        validator = new BrightnessChangeValidator(this);
        manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sens = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Null on devices without a proximity sensor, which onSensorChanged checks.
        proximity = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Must be assigned before buildNotification runs further down, because the static
        // notification methods read context.
        context = this;

        angleX = validator.getAngleVert();
        // A vertical angle of 30 gives a lower X bound of -30, so X must lie in [-30, 30] to count
        // as on the ground.
        angleY = -angleX;
        // The horizontal angle becomes the upper bound on the scaled Y value; Y has no lower bound
        // in the on-ground test.
        angleYMinus = validator.getAngleHoriz();

        running = true;
        // buildNotification reads this static field, so it has to be assigned before that call.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        buildNotification(false);
        //sets the accelerometer listener
        manager.registerListener(this, sens,
                SensorManager.SENSOR_DELAY_NORMAL);
        running = true;
        // The proximity listener depends on the current profile: the key is the profile name plus
        // the pocket-mode suffix, for example "defaultpoc" when no profile name is stored.
        currentProfileName = sharedPrefs.getString(Consts.SHAREDPREF_PROFILE_NAME, "default");
        if (sharedPrefs.getBoolean(currentProfileName + Consts.PREFERENCE_POC_MODE, false)) {
            manager.registerListener(this, proximity,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read here, so a null intent on restart is not a problem.
        return START_STICKY;
    }

    /**
     * Writes the user's fallback screen settings into the system settings when the service stops.
     * With nothing stored, a timeout of -1 is written and automatic mode is chosen. In manual mode
     * only the brightness value is written, and the brightness mode setting keeps whatever value
     * it had.
     */
    private void startFallbackSzenario() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int brightnessMode = prefs.getInt(Consts.SHAREDPREF_FALLBACK_SCREEN_MODE,
                Consts.SETTINGS_VALUES_AUTOMATIC_MODE);
        //default none as fall back
        int brightnessTimeout = prefs.getInt(Consts.SHAREDPREF_FALLBACK_SCREEN_TIMEOUT,
                -1);
        int brightness = prefs.getInt(Consts.SHAREDPREF_FALLBACK_SCREEN_BRIGHTNESS, 50);
        Settings.System.putInt(getContentResolver(), Consts.SETTINGS_SCREEN_TIMEOUT, brightnessTimeout);
        if (brightnessMode == Consts.SETTINGS_VALUES_AUTOMATIC_MODE) {
            Settings.System.putInt(getContentResolver(),
                    Consts.SETTINGS_BRIGHTNESS_MODE, brightnessMode);
        } else {
            // manual mode
            Settings.System.putInt(getContentResolver(), Consts.SETTINGS_BRIGHTNESS, brightness);
        }
    }

    /**
     * Replaces the notification with the paused version, whose tap and action both broadcast
     * SERVICE_ACTION_START to NotificationReceiver. Nothing is posted when the preference hides
     * the notification or below Jelly Bean, and id 0 makes it replace the running notification
     * rather than add a second one.
     */
    private static void updateNotification() {
        if (sharedPrefs.getBoolean(Consts.PREFERENCE_NOTI_VISIBLE,true)){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                Intent intentPause = new Intent(context, NotificationReceiver.class);
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                intentPause.putExtra(Consts.EXTRA_SERVICE_ACTION, Consts.SERVICE_ACTION_START);
                // Extras are not part of a PendingIntent's identity, and flag 0 returns an
                // existing match unchanged, so request codes 1 here and 241 in buildNotification
                // keep the start and pause broadcasts apart.
                PendingIntent PauseServiceIntent = PendingIntent.getBroadcast(
                        context, 1, intentPause, 0);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    noti = new Notification.Builder(context)
                            .setSmallIcon(R.drawable.ic_noti)
                            .setContentTitle(context.getString(R.string.noti_title))
                            .setContentText(context.getString(R.string.noti_summary_paused))
                            .setContentIntent(PauseServiceIntent)
                            .setAutoCancel(true)
                            .addAction(R.drawable.img_service_running,
                                    context.getString(R.string.notify_start_service)
                                    , PauseServiceIntent)
                            .build();
                } else {
                    noti = new Notification(
                            R.drawable.ic_noti,
                            context.getString(R.string.noti_summary_paused),
                            0);
                    noti.setLatestEventInfo(context, context.getString(R.string.noti_title),
                            context.getString(R.string.noti_summary_paused), PauseServiceIntent);
                }
                if (sharedPrefs.getBoolean(Consts.PREFERENCE_NOTIFICATION_CLEAN, false)) {
                    // Plain assignment replaces every flag the builder set, auto-cancel included,
                    // leaving only the ongoing flag so the notification cannot be swiped away.
                    noti.flags = Notification.FLAG_ONGOING_EVENT;
                }
                notificationManager.notify(0, noti);
            }
        }
    }

    /**
     * Posts the running notification, which opens MainActivity on tap and offers a pause action
     * that broadcasts SERVICE_ACTION_PAUSE. With destroy true, or when the preference hides the
     * notification, it cancels all of this app's notifications instead.
     */
    private static void buildNotification(boolean destroy) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (sharedPrefs.getBoolean(Consts.PREFERENCE_NOTI_VISIBLE,true)) {
            Intent intentPause = new Intent(context, NotificationReceiver.class);
            Intent intentHome = new Intent(context, MainActivity.class);
            intentPause.putExtra(Consts.EXTRA_SERVICE_ACTION, Consts.SERVICE_ACTION_PAUSE);
            PendingIntent PauseServiceIntent = PendingIntent.getBroadcast(
                    context, 241, intentPause, 0);
            if (!destroy) {
                noti = null;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    PendingIntent homePendingIntent = PendingIntent.getActivity(context, 4124,
                            intentHome, 0);
                    noti = new Notification.Builder(context)
                            .setSmallIcon(R.drawable.ic_noti)
                            .setContentTitle(context.getString(R.string.noti_title))
                            .setContentText(context.getString(R.string.noti_summary_runs))
                            .setContentIntent(homePendingIntent)
                            .setAutoCancel(true)
                            .addAction(R.drawable.ic_stat_pause,
                                    context.getString(R.string.notify_pause_service)
                                    , PauseServiceIntent)
                            .build();
                } else {
                    noti = new Notification(
                            R.drawable.ic_noti,
                            context.getString(R.string.noti_summary_runs),
                            0);
                    noti.setLatestEventInfo(context, context.getString(R.string.noti_title),
                            context.getString(R.string.noti_summary_runs), PauseServiceIntent);
                }
                if (sharedPrefs.getBoolean(Consts.PREFERENCE_NOTIFICATION_CLEAN, false)) {
                    noti.flags = Notification.FLAG_ONGOING_EVENT;
                }
                // Uses the same id 0 as updateNotification, so each call replaces whichever
                // notification is showing.
                notificationManager.notify(0, noti);
            } else {
                notificationManager.cancelAll();
            }
        } else {
            notificationManager.cancelAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //if set, change the sceen properties back
        startFallbackSzenario();
        // Relies on the static context and preferences still holding the values set in onCreate.
        updateNotification();
        //this stops the sensor listening
        manager.unregisterListener(this);
        // Called after this listener is unregistered, so no further updateBrightness calls reach
        // the validator from here.
        validator.unreg();
        running = false;
    }

    /**
     * Static, so other code can check the state without binding; the flag is true only between
     * onCreate and onDestroy within this process.
     */
    public static boolean isRunning() {
        return running;
    }

    private SensorManager manager;
    private Sensor sens;
    private float lastDistance = -1;
    private Sensor proximity;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (proximity != null && event.sensor.getType() == proximity.getType()) {
            // A proximity reading carries one value.
            float distance = event.values[0];
            // Checks if phone is in pocket
            if (distance != lastDistance) {
                lastDistance = distance;
            }
            // Any reading below the sensor's maximum range counts as covered, so a sensor that
            // reports only 0 or its maximum toggles Inpocket directly.
            if (distance < proximity.getMaximumRange()) {
                Inpocket = true;
            } else {
                Inpocket = false;
            }

        }
        //This is just acceleremetr values interpretaton
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Math.round returns an int and the division by 2 is integer division, so results are
            // whole numbers truncated toward zero: an X of 2.04 gives round(20.4)=20 and then 10,
            // and a Y of -1.5 gives -15 and then -7, not -7.5 or -8.
            float currentX = Math.round(event.values[0] * 10) / 2;
            float currentY = Math.round(event.values[1] * 10) / 2;

            boolean isOnGround = true;
            // With angleX 30 and angleYMinus 20, the pair (10, -7) lies within X in [-30, 30] and
            // has Y at most 20, so it counts as on the ground; an X of 31 or a Y of 21 would not.
            if (currentX < angleY || currentY > angleYMinus || currentX > angleX) {
                isOnGround = false;
            }
            // Readings that scale to the same pair as last time are skipped, so the validator is
            // only called when the scaled tilt changes.
            if (currentX != lastX || currentY != lastY) {
                if (isOnGround) {
                    //accelerometer get the priority
                    //go back to the "on ground" state
                    validator.updateBrightness(isOnGround);
                } else {
                    //only update if the phone is not in a pocket
                    if (!Inpocket) {
                        validator.updateBrightness(isOnGround);
                    }

                }
                // Stored even when an in-pocket reading was not passed on, so after the phone
                // leaves the pocket the same tilt is ignored until it changes.
                lastX = currentX;
                lastY = currentY;
            }
        }
    }

    /**
     * Returned from onBind so that a client in the same process can call getService and use this
     * instance directly.
     */
    public class LocalBinder extends Binder {
        ScreenModeService getService() {
            return ScreenModeService.this;
        }
    }


}
