/*
 * Checks ScreenModeService, BrightnessChangeValidator, IntelligentRefreshScreen and the
 * notification receiver. Before each test the Work profile exists and lists com.example.mail with
 * a minimum of 10 and a maximum of 90, and mail is the foreground app, so a tilt or a validator
 * call resolves to Work. Brightness changes show up as IntelligentRefreshScreen starts that carry
 * the profile name and a brightness extra, read one at a time by applied(). In these tests a flat
 * reading or updateBrightness(true) leads to 10, and updateBrightness(false) leads to 90.
 */
package de.ixlerel.rel.scrmd.tr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import de.ixlerel.rel.scrmd.tr.helperclasses.BrightnessChangeValidator;
import de.ixlerel.rel.scrmd.tr.listeners.AdminReceiver;
import de.ixlerel.rel.scrmd.tr.listeners.NotificationReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceTest extends Harness {

    private Sensor accelerometer;

    @Before
    public void workProfileForMail() {
        accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        // Android lists only this app's own process; usage events tell the app in front.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent("com.example.mail", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Most tests leave prof_name unset, yet Work is still chosen because it lists the
        // foreground app.
        addProfile("Work", "Desk", 0xFF009688);
        prefs().edit().putBoolean("blacklistposition:com.example.mail$Work", true)
                .putInt("WorkminBrightness", 10).putInt("WorkmaxBrightness", 90).commit();
    }

    /**
     * FLAT has gravity almost entirely on z, a device lying face up; PICKED_UP has it all on y, a
     * device held upright.
     */
    private static final float[] FLAT = {0.5f, 0.5f, 9.8f}, PICKED_UP = {0f, 9.8f, 0f};

    /** The brightness the last started IntelligentRefreshScreen was to apply, or null if none. */
    private Float applied() {
        // This consumes the next recorded activity start, so each call checks a different intent,
        // and null means nothing was started since the last call.
        Intent refresh = shadowOf(app).getNextStartedActivity();
        if (refresh == null) {
            return null;
        }
        assertEquals(IntelligentRefreshScreen.class.getName(), refresh.getComponent().getClassName());
        assertEquals("Work", refresh.getStringExtra("ref_pro_nam"));
        // A missing extra gives -1, which matches no expected value.
        return refresh.getFloatExtra("brightness_apply", -1);
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void serviceAppliesTheProfilesBrightnessAndRestoresTheScreenOnStop() throws Exception {
        // Brightness mode 1 (automatic) and a 60 s timeout are the values the service is expected
        // to put back on destroy.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        addSensor(Sensor.TYPE_PROXIMITY);
        ServiceController<ScreenModeService> service = Robolectric.buildService(ScreenModeService.class).create();

        assertEquals("The service is running", notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Pause", notification().actions[0].title.toString());
        sense(accelerometer, FLAT);
        assertEquals(10f, applied(), 0f);
        // While the service runs, the mode is switched to 0, manual.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));

        // Destroying restores the mode and timeout, turns the notification into its paused form
        // with a Start action and unregisters every sensor listener.
        service.destroy();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("The service is paused", notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Start", notification().actions[0].title.toString());
        assertFalse(ScreenModeService.isRunning());
        assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    @Test
    public void notificationActionsStopAndStartTheService() {
        ServiceController<ScreenModeService> service = Robolectric.buildService(ScreenModeService.class).create();
        // The action's saved intent is delivered to the receiver by hand; while the service runs,
        // action 0 is Pause and stops the service.
        new NotificationReceiver().onReceive(app, shadowOf(notification().actions[0].actionIntent).getSavedIntent());
        assertEquals(ScreenModeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        service.destroy();
        // After destroy the same slot holds Start, and the receiver starts the service instead.
        new NotificationReceiver().onReceive(app, shadowOf(notification().actions[0].actionIntent).getSavedIntent());
        assertEquals(ScreenModeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anglesOfTheCurrentProfileDecideFlatOrPickedUp() {
        // No prof_name is stored, so the thresholds are written under the default prefix: 30
        // horizontal and 15 vertical.
        prefs().edit().putInt("defaulthorizontalAngel", 30).putInt("defaultverticalAngel", 15).commit();
        ServiceController<ScreenModeService> service = Robolectric.buildService(ScreenModeService.class).create();
        // Both readings tilt about 24 degrees (atan(4/9)) off z, on y here and on x below; the y
        // tilt is expected to count as flat (10) and the x tilt as picked up (90).
        sense(accelerometer, 0f, 4.0f, 9.0f);
        assertEquals(10f, applied(), 0f);
        service.destroy();

        Robolectric.buildService(ScreenModeService.class).create();
        sense(accelerometer, 4.0f, 0f, 9.0f);
        assertEquals(90f, applied(), 0f);
    }

    @Test
    public void pocketModeIgnoresTiltsWhileCovered() {
        // Workpoc turns on pocket mode for Work, which is the current profile here.
        prefs().edit().putString("prof_name", "Work").putBoolean("Workpoc", true).commit();
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        // With a range of 5, a reading of 0 means covered.
        shadowOf(proximity).setMaximumRange(5f);
        Robolectric.buildService(ScreenModeService.class).create();

        sense(proximity, 0f);
        sense(accelerometer, PICKED_UP);
        // While covered, the picked-up tilt is ignored, but the flat one is still applied.
        assertNull(applied());
        sense(accelerometer, FLAT);
        assertEquals(10f, applied(), 0f);
    }

    @Test
    public void validatorPicksTheFirstProfileThatListsTheForegroundApp() {
        addProfile("Home", "Sofa", 0xFFFF9800);
        // Mail is false for Work and true for Home; while Work's entry is still present, no start
        // is expected.
        prefs().edit().putBoolean("blacklistposition:com.example.mail$Work", false)
                .putBoolean("blacklistposition:com.example.mail$Home", true).commit();
        new BrightnessChangeValidator(app).updateBrightness(true);
        assertNull(applied());

        // Once Work's entry is gone, Home is picked and its own minimum of 25 is sent.
        prefs().edit().remove("blacklistposition:com.example.mail$Work").putInt("HomeminBrightness", 25).commit();
        new BrightnessChangeValidator(app).updateBrightness(true);
        Intent refresh = shadowOf(app).getNextStartedActivity();
        assertEquals("Home", refresh.getStringExtra("ref_pro_nam"));
        assertEquals(25f, refresh.getFloatExtra("brightness_apply", -1), 0f);

        // With no profile listing mail, nothing is started.
        prefs().edit().remove("blacklistposition:com.example.mail$Home").commit();
        new BrightnessChangeValidator(app).updateBrightness(true);
        assertNull(applied());
    }

    @Test
    public void validatorWaitsOneAndAHalfSecondsBetweenChanges() throws Exception {
        BrightnessChangeValidator validator = new BrightnessChangeValidator(app);
        // The first call applies 10; false right after falls inside the 1.5 s wait and is dropped.
        validator.updateBrightness(true);
        assertEquals(10f, applied(), 0f);
        validator.updateBrightness(false);
        assertNull(applied());

        // After 1600 ms, true again starts nothing, matching the 10 applied last, while false now
        // passes with 90.
        Thread.sleep(1600);
        validator.updateBrightness(true);
        assertNull(applied());
        validator.updateBrightness(false);
        assertEquals(90f, applied(), 0f);
    }

    @Test
    public void deviceLockReplacesTheBrightnessChange() {
        // Workdev_lock, with the app as active device admin, is expected to replace the brightness
        // change with a lock.
        prefs().edit().putBoolean("Workdev_lock", true).commit();
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, AdminReceiver.class));

        new BrightnessChangeValidator(app).updateBrightness(true);
        assertNull(applied());
        // After true the latest wake lock is not held; after false it has been held once and
        // released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        new BrightnessChangeValidator(app).updateBrightness(false);
        assertNull(applied());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals(1, shadowOf(wakeLock).getTimesHeld());
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void refreshScreenAppliesThePercentAndCloses() {
        // Workuse_brightness_new is set, and the vib_on_apply click toggles vibration, after which
        // applying is expected to vibrate for 50 ms.
        prefs().edit().putBoolean("Workuse_brightness_new", true).commit();
        MainActivity home = launch();
        clickPreference(home, "vib_on_apply");
        Intent intent = new Intent(app, IntelligentRefreshScreen.class)
                .putExtra("brightness_apply", 40f).putExtra("ref_pro_nam", "Work");

        IntelligentRefreshScreen refresh = Robolectric.buildActivity(IntelligentRefreshScreen.class, intent).setup().get();
        settle();

        // 40 percent of the 0 to 255 system range gives 0.40 * 255 = 102; the window and lastBri
        // get the fraction 0.4.
        assertEquals(102, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(0.4f, refresh.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0.4f, prefs().getFloat("lastBri", 0), 0.001f);
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(refresh.isFinishing());
    }

    @Test
    public void notificationPreferencesShapeTheServicesNotification() {
        MainActivity home = launch();
        // Clicking noti_clearable toggles it, after which the notification is expected to carry
        // FLAG_ONGOING_EVENT.
        clickPreference(home, "noti_clearable");
        ServiceController<ScreenModeService> service = Robolectric.buildService(ScreenModeService.class).create();
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification().flags & Notification.FLAG_ONGOING_EVENT);
        service.destroy();

        // After noti_visible is toggled, the next service leaves no notification at id 0.
        clickPreference(home, "noti_visible");
        Robolectric.buildService(ScreenModeService.class).create();
        assertNull(notification());
    }
}
