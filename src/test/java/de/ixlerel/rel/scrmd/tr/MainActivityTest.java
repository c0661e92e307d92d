/*
 * Drives the home screen through Harness: each test seeds the default preferences, launches
 * MainActivity as the launcher would, then acts through taps, dialogs and preference clicks and
 * checks the toolbar, toasts, guide steps and the intents the activity sent. Tests without
 * guideDone() start in the first-run state, so the notice dialog and the guide appear; the others
 * mark the guide done first. getNextStartedActivity and its service counterparts consume one
 * recorded intent per call, so each check reads the next intent sent.
 */
package de.ixlerel.rel.scrmd.tr;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import de.ixlerel.rel.scrmd.tr.fragment.MainPreferencesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends Harness {

    @Test
    public void opensWithTheCurrentProfileAndStopsARunningService() {
        guideDone();
        // prof_name and prof_col hold the current profile; the toolbar is expected to take its
        // title and background colour from them.
        prefs().edit().putString("prof_name", "Work").putInt("prof_col", 0xFF009688).commit();
        // Creating the service before the launch makes isRunning() true, so the launch is expected
        // to stop it, as the toast and the stopped-service intent confirm.
        Robolectric.buildService(ScreenModeService.class).create();
        assertTrue(ScreenModeService.isRunning());

        MainActivity activity = launch();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Work", toolbar.getTitle());
        assertEquals(0xFF009688, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertNotNull(activity.findViewById(R.id.btnstartbrightness));
        assertNotNull(activity.findViewById(R.id.btnstartangles));
        assertNotNull(activity.findViewById(R.id.tglService));
        assertNotNull(activity.findViewById(R.id.adView));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.layPrefs) instanceof MainPreferencesFragment);
        assertTrue(((RecyclerView) activity.findViewById(R.id.RecyclerView)).getAdapter().getItemCount() > 0);
        assertEquals("Service stopped", lastToast());
        assertEquals(ScreenModeService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void firstStartShowsTheNoticeAndTheGuide() {
        // No guideDone() here, so this launch is a first start.
        MainActivity activity = launch();

        assertEquals("Screen Mode", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        // The notice cannot be dismissed by back or an outside touch; only its positive button
        // leads on into the guide.
        assertFalse(shadowOf(notice).isCancelable());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals("wizard_profile_creation", currentStep(activity));
        assertEquals(app.getString(R.string.profile_first_use_summary),
                ((TextView) activity.findViewById(R.id.txtWizardSummary)).getText().toString());

        fillProfile(activity, "Work", "Office", 2);
        // In the guide the service toggle acts as the next button: the filled profile step moves
        // on to the white-list step, and that one to the horizontal-angle step.
        tap(activity.findViewById(R.id.tglService));
        assertEquals("wi_white_list_apps", currentStep(activity));
        tap(activity.findViewById(R.id.tglService));
        assertEquals("angles_hori_wizard_tag", currentStep(activity));
        // The two angle steps are passed with btnSkip instead of the toggle.
        activity.findViewById(R.id.btnSkip).performClick();
        settle();
        assertEquals("angles_vert_wizard_tag", currentStep(activity));
        activity.findViewById(R.id.btnSkip).performClick();
        settle();
        assertEquals("brightness_wizard_tag", currentStep(activity));
        assertEquals(app.getString(R.string.first_use_user_brightness_summary),
                ((TextView) activity.findViewById(R.id.txtWizardSummary)).getText().toString());

        // Back steps back through the guide, and stays on its first step.
        for (String step : new String[]{"angles_vert_wizard_tag", "angles_hori_wizard_tag",
                "wi_white_list_apps", "wizard_profile_creation", "wizard_profile_creation"}) {
            activity.onBackPressed();
            settle();
            assertEquals(step, currentStep(activity));
        }
        // Back on the first step neither leaves that step nor finishes the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void turningTheToggleOnStartsTheServiceAndEndsTheGuide() {
        MainActivity activity = launch();

        // Tapping the toggle on a first start is expected to start the service, finish the
        // activity and clear first_start_new_version, the same flag guideDone() clears.
        tap(activity.findViewById(R.id.tglService));

        assertEquals(ScreenModeService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(prefs().getBoolean("first_start_new_version", true));
    }

    @Test
    public void longPressShowsTheCurrentProfilesValues() {
        guideDone();
        // Per-profile values are keyed by the profile name followed by a suffix, so
        // WorkmaxBrightness is Work's maximum; the toasts show them as percent and degrees.
        prefs().edit().putString("prof_name", "Work").putInt("WorkmaxBrightness", 80).putInt("WorkminBrightness", 35)
                .putInt("WorkhorizontalAngel", 12).putInt("WorkverticalAngel", 20).commit();
        MainActivity activity = launch();

        activity.findViewById(R.id.btnstartbrightness).performLongClick();
        assertEquals("Maximum brightness: 80%\nMinimum brightness: 35%", lastToast());
        activity.findViewById(R.id.btnstartangles).performLongClick();
        assertEquals("Horizontal angle: 12°\nVertical angle: 20°", lastToast());
    }

    @Test
    public void ratingAndSupportOpenTheirPages() {
        guideDone();
        // usage_count 4: the first launch raises it to 5, and the rating dialog is checked after
        // the second launch.
        prefs().edit().putInt("usage_count", 4).commit();
        launch();
        assertEquals(5, prefs().getInt("usage_count", 0));
        MainActivity activity = launch();

        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.often_user_use_title), shadowOf(rating).getTitle());
        // Rate later stores user_rate-later, yet the third launch still shows the dialog; its
        // positive button opens the rating page and clears the flag again.
        rating.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(prefs().getBoolean("user_rate-later", false));
        activity = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("https://play.google.com/store/apps/details?id=de.ixlerel.rel.scrmd.tr",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(prefs().getBoolean("user_rate-later", true));

        // The rate preference opens the same page; each support preference starts one activity,
        // the mail one through a chooser that wraps a send intent.
        clickPreference(activity, "rate");
        assertEquals("https://play.google.com/store/apps/details?id=de.ixlerel.rel.scrmd.tr",
                shadowOf(activity).getNextStartedActivity().getDataString());
        clickPreference(activity, "sup_mail");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        clickPreference(activity, "xda_sup");
        assertEquals("https://forum.example/app-support-thread", shadowOf(activity).getNextStartedActivity().getDataString());
        clickPreference(activity, "gplus_sup");
        assertEquals("https://social.example/developer/posts", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void toolbarButtonOpensAndClosesTheDrawer() {
        guideDone();
        MainActivity activity = launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        ImageButton home = find(activity.findViewById(R.id.toolbar), ImageButton.class).get(0);

        // Each click of the toolbar's first ImageButton toggles the drawer; slide() plays the
        // animation before the state is read.
        home.performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        home.performClick();
        slide(drawer);
        // isDrawerVisible rather than isDrawerOpen proves the drawer has slid fully out of view.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        // onCreateOptionsMenu is expected to accept the toolbar's menu by returning true.
        assertTrue(activity.onCreateOptionsMenu(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()));
    }

    /** The frames of the drawer's slide: each frame the drawer scrolls on. */
    private static void slide(DrawerLayout drawer) {
        // 40 frames of 16 ms give 640 ms of main-looper time; no drawing pass runs under the test
        // runner, so computeScroll is called by hand to move the drawer on.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }
}
