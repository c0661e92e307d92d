/*
 * Exercises the profile drawer and the profile wizard against the Profiles table and the default
 * preferences. Each test marks the guide done, seeds rows with addProfile and keys in the
 * preferences, launches MainActivity and presses buttons in the drawer header or its rows. It then
 * reads the table back through profiles() and checks the current-profile keys prof_name, prof_des
 * and prof_col. The table already holds one row before any test adds its own, so added profiles
 * start at index 1.
 */
package de.ixlerel.rel.scrmd.tr;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import de.ixlerel.rel.scrmd.tr.database.ProfilesDataBaseHelper;
import de.ixlerel.rel.scrmd.tr.helperclasses.MyAdapter;
import de.ixlerel.rel.scrmd.tr.helperclasses.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends Harness {

    /**
     * Colours of the wizard's circles as they are stored: circle index 2 saves BLUE and index 3
     * saves TEAL, as the tests below check; ORANGE only enters through addProfile.
     */
    private static final int BLUE = 0xFF2196F3, TEAL = 0xFF009688, ORANGE = 0xFFFF9800;

    private List<Profile> profiles() {
        return new ProfilesDataBaseHelper(app).getAllProfileEntries();
    }

    /**
     * Position 0 is the header that holds the add, edit and delete buttons; in these tests
     * position p shows the same profile as profiles().get(p).
     */
    private static View drawerRow(MainActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.RecyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void addButtonCreatesAProfile() {
        guideDone();
        MainActivity activity = launch();

        drawerRow(activity, 0).findViewById(R.id.imgAddProfile).performClick();
        // The apostrophe in the description checks that the quoted INSERT stores it exactly as
        // typed.
        fillProfile(activity, "Work", "Bob's phone", 2);
        // The service toggle saves the wizard: it stores the row and makes the new profile
        // current.
        tap(activity.findViewById(R.id.tglService));

        Profile work = profiles().get(1);
        assertEquals("Work", work.getName());
        assertEquals("Bob's phone", work.getDescription());
        assertEquals(BLUE, work.getColor());
        assertEquals("Work", prefs().getString("prof_name", null));
        assertEquals("Bob's phone", prefs().getString("prof_des", null));
        assertEquals(BLUE, prefs().getInt("prof_col", 0));
        assertEquals("Profile saved", lastToast());
        assertEquals("Work", ((TextView) drawerRow(activity, 1).findViewById(R.id.lblItemTitle)).getText().toString());
    }

    @Test
    public void aProfileNeedsANewPlainNameAndAColour() {
        guideDone();
        MainActivity activity = launch();
        drawerRow(activity, 0).findViewById(R.id.imgAddProfile).performClick();
        String error = app.getString(R.string.profile_wizard_error_color_name);

        // Each pair is a name and a circle index: -1 taps no colour, while an empty name, a name
        // with a hyphen and DEFAULT are refused even with a colour chosen.
        String[][] refused = {{"Work", "-1"}, {"", "2"}, {"Wo-rk", "2"}, {"DEFAULT", "2"}};
        for (String[] input : refused) {
            fillProfile(activity, input[0], "", Integer.parseInt(input[1]));
            // Resetting first makes lastToast() show only the toast from this tap.
            ShadowToast.reset();
            tap(activity.findViewById(R.id.tglService));
            // The name serves as the assertion message, so a failure shows which input got
            // through; neither a new row nor prof_name may appear.
            assertEquals(input[0], error, lastToast());
            assertEquals(1, profiles().size());
            assertFalse(prefs().contains("prof_name"));
        }
    }

    @Test
    public void editButtonRenamesTheProfileAndItsKeys() {
        guideDone();
        addProfile("Work", "Desk", BLUE);
        // Work is current and owns one brightness key and one app entry, each with Work in its
        // key.
        prefs().edit().putString("prof_name", "Work").putString("prof_des", "Desk").putInt("prof_col", BLUE)
                .putInt("WorkmaxBrightness", 70).putBoolean("blacklistposition:com.example.mail$Work", true).commit();
        MainActivity activity = launch();

        drawerRow(activity, 0).findViewById(R.id.iBtnEditProfile).performClick();
        fillProfile(activity, "Office", "Desk", 3);
        // Saving the edit renames the row in place, so the count stays 2, and circle 3 changes the
        // colour to TEAL.
        tap(activity.findViewById(R.id.tglService));

        assertEquals("Office", profiles().get(1).getName());
        assertEquals(TEAL, profiles().get(1).getColor());
        assertEquals(TEAL, prefs().getInt("prof_col", 0));
        assertEquals(2, profiles().size());
        assertEquals("Office", prefs().getString("prof_name", null));
        // Keys that carry the old name are expected under the new one with their values, e.g.
        // WorkmaxBrightness 70 becomes OfficemaxBrightness 70.
        assertEquals(70, prefs().getInt("OfficemaxBrightness", 0));
        assertTrue(prefs().getBoolean("blacklistposition:com.example.mail$Office", false));
    }

    @Test
    public void deleteButtonKeepsAtLeastTwoProfiles() {
        guideDone();
        addProfile("Work", "Desk", TEAL);
        addProfile("Home", "Sofa", ORANGE);
        prefs().edit().putString("prof_name", "Home").commit();
        MainActivity activity = launch();

        // Home, the current profile, is the one deleted, which leaves two rows.
        drawerRow(activity, 0).findViewById(R.id.iBtnDeleteProfile).performClick();
        assertEquals("Home deleted", lastToast());
        assertEquals(2, profiles().size());

        // A second delete is refused with the at-least-one message, and the count stays 2.
        drawerRow(activity, 0).findViewById(R.id.iBtnDeleteProfile).performClick();
        assertEquals(app.getString(R.string.profile_deletion_at_least_one), lastToast());
        assertEquals(2, profiles().size());
    }

    @Test
    public void tappingADrawerRowSwitchesTheProfile() {
        guideDone();
        addProfile("Work", "Desk", TEAL);
        addProfile("Home", "Sofa", ORANGE);
        // All three installed apps are listed for Home, so the header shows their three icons once
        // Home is current.
        for (String app : new String[]{"mail", "maps", "music"}) {
            installApp("com.example." + app, app, Intent.CATEGORY_LAUNCHER);
            prefs().edit().putBoolean("blacklistposition:com.example." + app + "$Home", true).commit();
        }
        MainActivity activity = launch();

        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.RecyclerView);
        View row = drawerRow(activity, 2);
        // Row 2 is Home; the touch pair aims at its centre in the list's coordinates, since the
        // row's left and top are relative to the RecyclerView.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Home", toolbar.getTitle());
        assertEquals(ORANGE, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals("Home", prefs().getString("prof_name", null));
        assertEquals(ORANGE, prefs().getInt("prof_col", 0));
        assertEquals("Sofa", prefs().getString("prof_des", null));
        View header = drawerRow(activity, 0);
        assertEquals("Home", ((TextView) header.findViewById(R.id.name)).getText().toString());
        HorizontalScrollView apps = (HorizontalScrollView) header.findViewById(R.id.lay_current_profile_apps);
        assertEquals(3, find(apps, ImageView.class).size());
        header.findViewById(R.id.iBtnNext).performClick();
        // Each arrow click scrolls the app strip by 50 pixels, and previous brings it back to 0.
        assertEquals(50, apps.getScrollX());
        header.findViewById(R.id.iBtnPrevious).performClick();
        assertEquals(0, apps.getScrollX());

        // A held arrow scrolls with one thread, whatever the finger's moves, until the touch ends,
        // also when it is cancelled: settle() waits for that thread.
        View next = header.findViewById(R.id.iBtnNext);
        now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE}) {
            next.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        }
        // The names of MyAdapter's nested classes also start with its name, so this counts exactly
        // the arrow's scrolling thread.
        assertEquals(1, runningThreads(MyAdapter.class.getName()));
        next.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        settle();
    }
}
