/*
 * Builds MainActivity through Robolectric's full lifecycle and lets queued main-thread work run.
 * It then prints to standard output the toolbar title, any dialog still showing, the content
 * descriptions of the two start buttons and the preference tree of the fragment in layPrefs. print
 * walks that tree depth first, so each nested group appears directly under its parent.
 */
package de.ixlerel.rel.scrmd.tr;

import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.support.v7.widget.Toolbar;
import android.view.View;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches MainActivity as Android's launcher would and prints what the screen shows.
 * The normal test run leaves it out; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // Stops CloseGuard from reporting resources left unclosed during the run.
        CloseGuard.setEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during setup, so a dialog opened from it is already showing when it
        // is checked below.
        ShadowLooper.idleMainLooper();
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog gives null when no dialog was built, and a dialog that was already
        // dismissed is skipped too.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + Shadows.shadowOf(dialog).getTitle());
            System.out.println("        " + Shadows.shadowOf(dialog).getMessage());
            System.out.println("        [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        }
        for (int id : new int[]{R.id.btnstartbrightness, R.id.btnstartangles}) {
            View button = activity.findViewById(id);
            System.out.println("Button: " + button.getContentDescription());
        }
        PreferenceFragment prefs = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.layPrefs);
        print(prefs.getPreferenceScreen(), "");
    }

    /**
     * Recurses into each nested group with two more spaces of indent, so depth shows as
     * indentation. For example, a child of a top-level category prints as "  - title".
     */
    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            System.out.println(indent + "- " + preference.getTitle());
            if (preference instanceof PreferenceGroup) {
                print((PreferenceGroup) preference, indent + "  ");
            }
        }
    }
}
