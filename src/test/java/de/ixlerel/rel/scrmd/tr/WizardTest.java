/*
 * Exercises MainActivity's setup screens under Robolectric. Each test seeds Settings or
 * SharedPreferences, launches the activity through Harness helpers and opens a screen by button,
 * preference click or wizard step. It then drives that screen's widgets and asserts on stored
 * preferences, system Settings, started services and activities, dialogs and toasts. Views are
 * found by type inside layTop, so an index such as the second SeekBar depends on the order in
 * which the layout adds them. The battery helper hands broadcasts straight to registered
 * BatteryLifeListener receivers and counts them.
 */
package de.ixlerel.rel.scrmd.tr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import de.ixlerel.rel.scrmd.tr.listeners.AdminReceiver;
import de.ixlerel.rel.scrmd.tr.listeners.BatteryLifeListener;
import de.ixlerel.rel.scrmd.tr.wizard.WizardChooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WizardTest extends Harness {

    /**
     * Colour given to the Home profile; the row of an app that Home owns must show it as its
     * background.
     */
    private static final int ORANGE = 0xFFFF9800;

    private static LinearLayout layTop(MainActivity activity) {
        return (LinearLayout) activity.findViewById(R.id.layTop);
    }

    @Test
    public void brightnessButtonOpensTheEditor() throws Exception {
        guideDone();
        // Starts in automatic mode (1), so the test can see the editor switch to manual while
        // dragging and back to automatic on release.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        MainActivity activity = launch();

        activity.findViewById(R.id.btnstartbrightness).performClick();
        settle();
        List<SeekBar> bars = find(layTop(activity), SeekBar.class);
        drag(bars.get(1), 80);

        assertEquals(80, prefs().getInt("defaultmaxBrightness", 0));
        // Dragging the maximum bar to 80 applies it live: 80 percent of the 0–255 system range is
        // 204, and the mode is manual (0) meanwhile.
        assertEquals(204, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        release(bars.get(1));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        // In manual mode, lifting the finger brings back the level from before.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        drag(bars.get(0), 30);
        release(bars.get(0));
        // The 30 shown while dragging is dropped, and the 100 set before the drag is back.
        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        Switch enable = find(layTop(activity), Switch.class).get(0);
        assertTrue(enable.isChecked());
        // Unchecking is refused: the switch stays on and a toast says there is nothing else to
        // trigger the mode.
        enable.setChecked(false);
        assertTrue(enable.isChecked());
        assertEquals(app.getString(R.string.general_nothing_to_trigger), lastToast());
    }

    @Test
    public void theMinimumStaysTwentyBelowTheMaximumAndAboveZero() {
        guideDone();
        MainActivity activity = launch();
        clickPreference(activity, "brightness_Wizard");
        List<SeekBar> bars = find(layTop(activity), SeekBar.class);

        drag(bars.get(0), 70);
        // Dragging the minimum to 70 is not stored as is; it is held down to 40.
        assertEquals(40, prefs().getInt("defaultminBrightness", 0));
        drag(bars.get(1), 15);
        // A maximum of 15 would push the minimum down to -5 with the twenty-step gap, so it stops
        // at 1 instead.
        assertEquals(1, prefs().getInt("defaultminBrightness", 0));
        assertEquals(15, prefs().getInt("defaultmaxBrightness", 0));
    }

    @Test
    public void angleWizardSavesTheTiltAndMovesTheGuideOn() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        MainActivity activity = launch();

        // Without guideDone the wizard runs as part of the guide, so each save moves currentStep
        // on to the next tag.
        activity.findViewById(R.id.btnstartangles).performClick();
        settle();
        // Readings of x 4, y 0, z 9 tilt the phone about one axis. The preview image mirrors this
        // as rotation -20, and saving stores the positive 20.
        sense(accelerometer, 4.0f, 0f, 9.0f);
        ImageView phone = find(layTop(activity), ImageView.class).get(0);
        assertEquals(-20f, phone.getRotation(), 0f);
        tap(activity.findViewById(R.id.tglService));
        assertEquals(20, prefs().getInt("defaulthorizontalAngel", 0));
        assertEquals("angles_vert_wizard_tag", currentStep(activity));

        // The same check for the other axis: a y reading turns the image about X, the positive
        // angle is saved, and the guide moves on to the brightness step.
        sense(accelerometer, 0f, 3.0f, 9.0f);
        phone = find(layTop(activity), ImageView.class).get(0);
        assertEquals(-15f, phone.getRotationX(), 0f);
        tap(activity.findViewById(R.id.tglService));
        assertEquals(15, prefs().getInt("defaultverticalAngel", 0));
        assertEquals("brightness_wizard_tag", currentStep(activity));
    }

    @Test
    public void anglePreferencesOpenTheWizardForTheirAxis() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        guideDone();
        MainActivity activity = launch();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        clickPreference(activity, "angle_x");
        // Each angle preference opens the wizard with a toolbar title that names the screen and
        // the axis.
        assertEquals("Screen Mode > Horizontal angle", toolbar.getTitle());
        clickPreference(activity, "angle_y");
        assertEquals("Screen Mode > Vertical angle", toolbar.getTitle());
    }

    @Test
    public void whiteListSavesAppsPerProfileAndLocksOthersApps() {
        guideDone();
        addProfile("Work", "Desk", 0xFF009688);
        addProfile("Home", "Sofa", ORANGE);
        installApp("com.example.mail", "Mail", Intent.CATEGORY_LAUNCHER);
        installApp("com.example.maps", "Maps", Intent.CATEGORY_LAUNCHER);
        installApp("com.example.launcher", "Zoo launcher", Intent.CATEGORY_HOME);
        // Keys are "blacklistposition:" plus the package, "$" and the profile name; Maps is marked
        // for Home while the current profile is Work.
        prefs().edit().putString("prof_name", "Work").putBoolean("blacklistposition:com.example.maps$Home", true).commit();
        MainActivity activity = launch();

        clickPreference(activity, "black_list");
        ListView list = find(layTop(activity), ListView.class).get(0);
        View[] rows = new View[3];
        // Rows come straight from the adapter with no recycled view, so each is bound even if the
        // list has not laid it out.
        for (int i = 0; i < 3; i++) {
            rows[i] = list.getAdapter().getView(i, null, list);
        }
        // The home-category app is first in the list, ahead of the two launcher apps.
        assertEquals("Zoo launcher", ((TextView) rows[0].findViewById(R.id.txtAppName)).getText().toString());
        System.gc();
        ((CheckBox) rows[1].findViewById(R.id.chkInBlackList)).setChecked(true);
        // Checking Mail's box stores it at once under the current profile, Work.
        assertTrue(prefs().getBoolean("blacklistposition:com.example.mail$Work", false));
        settle();
        View header = ((RecyclerView) activity.findViewById(R.id.RecyclerView)).findViewHolderForAdapterPosition(0).itemView;
        // After settling, the header's strip of current-profile apps holds one icon, for Mail.
        assertEquals(1, find(header.findViewById(R.id.lay_current_profile_apps), ImageView.class).size());
        CheckBox taken = (CheckBox) rows[2].findViewById(R.id.chkInBlackList);
        assertTrue(taken.isChecked());
        // Maps belongs to Home, so in Work its box shows checked but disabled, on Home's colour.
        assertFalse(taken.isEnabled());
        assertEquals(ORANGE, ((ColorDrawable) rows[2].getBackground()).getColor());
    }

    @Test
    public void batteryOptionsStartTheServiceAtTheLevel() {
        guideDone();
        MainActivity activity = launch();

        clickPreference(activity, "bat_options");
        find(layTop(activity), Switch.class).get(0).setChecked(true);
        SeekBar level = find(layTop(activity), SeekBar.class).get(0);
        drag(level, 30);
        release(level);
        assertTrue(prefs().getBoolean("user_bt_yes", false));
        assertEquals(30, prefs().getInt("bat_lvl_trig", 0));

        // 30 percent is sent as level 60 of scale 200; it meets the saved level, so the service
        // starts and the activity finishes.
        battery(activity, 30);
        assertEquals(ScreenModeService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void batteryTriggerNeedsTheSwitchAndALevelAtOrBelowIt() {
        guideDone();
        MainActivity activity = launch();
        clickPreference(activity, "bat_options");
        find(layTop(activity), Switch.class).get(0).setChecked(true);
        clickPreference(activity, "bat_options");

        // One listener is registered while the switch is on, yet 16 percent (level 32 of 200)
        // starts nothing.
        assertEquals(1, battery(activity, 16));
        assertEquals(null, shadowOf(app).getNextStartedService());
        find(layTop(activity), Switch.class).get(0).setChecked(false);
        // With the switch off no listener is registered, so even 5 percent reaches no receiver.
        assertEquals(0, battery(activity, 5));
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertFalse(activity.isFinishing());
    }

    /**
     * A battery broadcast, delivered to the registered listeners with the activity, as Android
     * does; returns how many there were.
     */
    private int battery(MainActivity activity, int percent) {
        // Level is percent times two on a scale of 200, so the receiver has to divide to get the
        // percent back; for example 30 becomes 60/200.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent * 2).putExtra(BatteryManager.EXTRA_SCALE, 200);
        int listeners = 0;
        // Only BatteryLifeListener receivers get the intent; any other receivers the app has
        // registered are skipped.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiver instanceof BatteryLifeListener) {
                receiver.onReceive(activity, intent);
                listeners++;
            }
        }
        return listeners;
    }

    @Test
    public void toggleOptionsShowTheirSwitchAndBoxes() {
        guideDone();
        MainActivity activity = launch();

        clickPreference(activity, "tgl_others");

        assertEquals(1, find(layTop(activity), Switch.class).size());
        // The toggle screen has one switch and three boxes, the third labelled Bluetooth.
        assertEquals(3, find(layTop(activity), CheckBox.class).size());
        assertEquals("Bluetooth", find(layTop(activity), CheckBox.class).get(2).getText().toString());
    }

    @Test
    public void deviceLockAsksForAdminAndFallsBackToBrightness() {
        guideDone();
        MainActivity activity = launch();

        clickPreference(activity, "dev_lock");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lock device", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        // Declining the dialog leaves defaultdev_lock off.
        assertFalse(prefs().getBoolean("defaultdev_lock", true));

        // Accepting opens the system request to add a device admin and turns the preference on
        // beforehand. The result then decides: cancel turns it back off, OK keeps it on.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            clickPreference(activity, "dev_lock");
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            Intent request = shadowOf(activity).getNextStartedActivity();
            assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
            assertTrue(prefs().getBoolean("defaultdev_lock", false));
            shadowOf(activity).receiveResult(request, result, null);
            assertEquals(result == Activity.RESULT_OK, prefs().getBoolean("defaultdev_lock", false));
        }

        // With the lock on, a second click turns it off without a dialog and switches to
        // brightness mode, whose editor shows two bars.
        clickPreference(activity, "dev_lock");
        assertFalse(prefs().getBoolean("defaultdev_lock", true));
        assertTrue(prefs().getBoolean("defaultuse_brightness_new", false));
        assertEquals(2, find(layTop(activity), SeekBar.class).size());

        WizardChooser.showWizardStep(activity, "brightness_wizard_tag", null);
        settle();
        Switch locker = (Switch) activity.findViewById(R.id.chkLocker);
        // The brightness step has its own lock switch; checking it sets the preference and opens
        // the lock dialog.
        locker.setChecked(true);
        assertTrue(prefs().getBoolean("defaultdev_lock", false));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(locker.isChecked());
        assertFalse(prefs().getBoolean("defaultdev_lock", true));
        // Declining unchecks the switch without opening a further dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pocketModeIsStoredPerProfile() {
        guideDone();
        // The stored key is the current profile's name followed by "poc".
        prefs().edit().putString("prof_name", "Work").commit();
        MainActivity activity = launch();

        clickPreference(activity, "poc");

        assertTrue(prefs().getBoolean("Workpoc", false));
    }

    @Test
    public void uninstallDropsTheAdminAndOpensTheSystemUninstall() {
        guideDone();
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        // Marks the app's admin receiver as active, so the test can see uninstall remove it before
        // handing over to the system uninstaller.
        shadowOf(policy).setActiveAdmin(admin);
        MainActivity activity = launch();

        clickPreference(activity, "app_uninstall");

        assertFalse(policy.isAdminActive(admin));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The data is a package URI for the app's own package.
        assertEquals("package:de.ixlerel.rel.scrmd.tr", uninstall.getDataString());
    }
}
