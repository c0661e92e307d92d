package de.ixlerel.rel.scrmd.tr.custom.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.ixlerel.rel.scrmd.tr.MainActivity;
import de.ixlerel.rel.scrmd.tr.R;
import de.ixlerel.rel.scrmd.tr.consts.Consts;
import de.ixlerel.rel.scrmd.tr.database.ProfilesDataBaseHelper;
import de.ixlerel.rel.scrmd.tr.helperclasses.AnimationHelper;
import de.ixlerel.rel.scrmd.tr.helperclasses.Profile;
import de.ixlerel.rel.scrmd.tr.listeners.CircleToggleListener;
import de.ixlerel.rel.scrmd.tr.wizard.WizardChooser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * UI-class that creates a profile wizard which is used for editing and
 * creating profiles
 *
 */
public class ProfileWizard {

    /**
     * enum which is used to differenciate between UPDATE and NEW modes
     */
    public enum State {
        NEW, UPDATE
    }

    /**
     * color selected by the user
     */
    private ImageView selected;
    /**
     * shared preferences of the app
     */
    private SharedPreferences sharedPrefs;
    /**
     * activity in which the wizard is shown
     */
    private Activity context;
    /**
     * the layout containing color selection
     */
    private LinearLayout layColor;
    /**
     * paint used to draw the color circles
     */
    private Paint strokeCircle;
    /**
     * button used for storing data
     */
    private CircleToggle floatingSaveButton;
    /**
     * the selected position within the global color-array for color selection
     */
    private int selectedColorIndex = 0;

    private Toolbar toolbar;

    /**
     * layout implementing the whole wizard
     */
    private LinearLayout layMain;
    /**
     * profile name text field
     */
    private EditText txtProfileName;
    /**
     * profile description text field
     */
    private EditText txtProfileDesc;
    /**
     * all colors that a profile can be assigned to
     */
    final int[] colors = new int[]{
            Color.parseColor("#C51162"),
            Color.parseColor("#673AB7"),
            Color.parseColor("#2196F3"),
            Color.parseColor("#009688"),
            Color.parseColor("#FFEB3B"),
            Color.parseColor("#FF9800"),
            Color.parseColor("#9E9E9E"),
            Color.parseColor("#FF5722"),
            Color.parseColor("#4CAF50")};
    /**
     * list of all profiles already stored in the database
     */
    private List<Profile> allProfiles = new ArrayList<Profile>();
    /**
     * contains the name of the current stored profile
     */
    String currentProfileName = "";
    /**
     * current mode of the wizard
     */
    private State currentState;

    /**
     * constructor that instantiates the new wizard
     *
     * @param context       context to use
     * @param layMain       main layout to use
     * @param toolbar       toolbar
     * @param currentState  mode which the wizard will use
     */
    public ProfileWizard(final Activity context, LinearLayout layMain, final Toolbar toolbar, final State currentState) {
        // The mode must be stored before createBuildWizard runs, because the build reads it to
        // decide whether to prefill the fields from the stored profile.
        this.context = context;
        this.layMain = layMain;
        this.toolbar = toolbar;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The title goes on the toolbar looked up from the activity. The toolbar passed in is the
        // one recolored when a color circle is tapped.
        Toolbar setToolbar = (Toolbar) context.findViewById(R.id.toolbar);
        if (currentState == State.NEW)
            setToolbar.setTitle(context.getString(R.string.app_name) + " > " + context.getString(R.string.profile_header));
        else
            setToolbar.setTitle(sharedPrefs.getString(Consts.SHAREDPREF_PROFILE_NAME, context.getString(R.string.app_name)) + " > " + context.getString(R.string.profile_header));
        // This list is loaded once and is used for the case-insensitive duplicate-name check in
        // NEW mode. A profile added after construction is not in it.
        this.allProfiles = new ProfilesDataBaseHelper(context).getAllProfileEntries();
        this.currentState = currentState;
        createBuildWizard();
    }

    /**
     * <i><b>updateSharedPrefs</b></i><br>
     * -----------------------------------------------------------------------<br>
     * <p>
     * various shared preferences contain a part of their data related to
     * profiles. This method updates such sub-information with the new entries.
     * For example the profile name would be contained in multiple shared
     * preferences if requested from different classes. So the name has to be
     * updated there as well.
     *
     * @param oldName old profile name
     * @param newName new profile name
     */
    private void updateSharedPrefs(String oldName, String newName) {
        // working hashtable with key, keyvalue hashmaps used to hold the
        // values for easy string comparison
        Hashtable<String, Hashtable<String, Object>> values = new Hashtable<String, Hashtable<String, Object>>();
        // Each collected entry holds exactly one key, the renamed key, mapped to the value read
        // under the old key.
        SharedPreferences.Editor ed = this.sharedPrefs.edit();
        Iterator<String> it = this.sharedPrefs.getAll().keySet().iterator();
        // loop through all existing sharedpreferences...
        while (it.hasNext()) {
            String key_value = it.next();
            // ...and check if a key contains the old name
            if (key_value.startsWith(oldName)) {
                String sub = key_value.substring(oldName.length());
                String newKey = newName + sub;
                // save the entry with the new name
                Hashtable<String, Object> entry = new Hashtable<String, Object>();
                entry.put(newKey, this.sharedPrefs.getAll().get(key_value));
                values.put(key_value, entry);
            }
            // blacklist keys carry the profile name at their end, after "$"
            else if(key_value.startsWith(Consts.BLACKLISTPOSITION) && key_value.endsWith("$" + oldName)){
                int stringLength = key_value.length() - oldName.length();
                String newKey = key_value.substring(0, stringLength) + newName;
                Hashtable<String, Object> entry = new Hashtable<String, Object>();
                entry.put(newKey, this.sharedPrefs.getAll().get(key_value));
                values.put(newKey, entry);
            }
        }
        for (Hashtable<String, Object> stringObjectHashtable : values.values()) {
            String key = stringObjectHashtable.keys().nextElement();
            Object obj = stringObjectHashtable.get(key);
            ed.remove(key);
            ed.commit();
            // Only Integer, String and Boolean values are rewritten. Long, Float and string-set
            // values are skipped.
            if (obj instanceof Integer) {
                ed.putInt(key, (Integer) obj);
            } else if (obj instanceof String) {
                ed.putString(key, String.valueOf(obj));
            } else if (obj instanceof Boolean) {
                ed.putBoolean(key, (Boolean) obj);
            }
            ed.commit();
        }
    }

    /**
     * <i><b>createBuildWizard</b></i><br>
     * -------------------------------------------------------------<br>
     * <p>
     * Builds the profile creation wizard
     */
    private void createBuildWizard() {

        // Clearing first lets the wizard be rebuilt in the same layout without stacking a second
        // copy of the fields.
        layMain.removeAllViews();
        layMain.setOrientation(LinearLayout.VERTICAL);

        LinearLayout layDetails = new LinearLayout(this.context);
        this.currentProfileName = "";
        int currentProfileColor = -1;
        String currentProfileDesc = "";
        if (this.currentState == State.UPDATE) {
            // In NEW mode the color stays -1. -1 is opaque white, which is not in colors, so no
            // circle starts preselected.
            currentProfileColor = this.sharedPrefs.getInt(Consts.SHAREDPREF_PROFILE_COLOR, -1);
            this.currentProfileName = this.sharedPrefs.getString(Consts.SHAREDPREF_PROFILE_NAME, "default");
            currentProfileDesc = this.sharedPrefs.getString(Consts.SHAREDPREF_PROFILE_DES, "default");
        }
        // The save button is searched from the grandparent of layMain, so layMain must sit two
        // levels below the view that holds R.id.tglService.
        this.floatingSaveButton = (CircleToggle) ((ViewGroup)this.layMain.getParent().getParent()).findViewById(R.id.tglService);
        // determine current location for animation of floating action button
        float moveY = this.layMain.getY() + this.layMain.getHeight() - this.floatingSaveButton.getHeight() / 2;
        // set the save icons of the circletoggle
        Bitmap[] bit = new Bitmap[]{
                BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_save_profile),
                BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_save_profile)
        };
        this.floatingSaveButton.setBitmaps(bit);
        this.floatingSaveButton.setBackgroundOff(this.context.getResources().getColor(R.color.tgl_angle_unlocked));
        this.floatingSaveButton.setBackgroundOn(this.context.getResources().getColor(R.color.tgl_angle_locked));

        // animate button if necessary
        if (this.floatingSaveButton.getY() != moveY) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(300);
            this.floatingSaveButton.startAnimation(anim);
            this.floatingSaveButton.setY(moveY);
        }

        // The old listener is cleared first, so forcing the state to ON does not reach a listener
        // left from an earlier screen. The new listener is attached only after that.
        this.floatingSaveButton.setOnStateChanged(null);
        this.floatingSaveButton.setState(CircleToggle.ViewState.ON);

        this.floatingSaveButton.setOnStateChanged(new CircleToggleListener() {
            /**
             * <i><b>stateChanged</b></i><br>
             * -------------------------------------------------------------<br>
             * event configuring behavior when on and off states are toggled
             *
             * @param currentState state
             */
            @Override
            public void stateChanged(final CircleToggle.ViewState currentState) {
                // Every toggle, to ON or to OFF, starts a save attempt. The toggle state passed in
                // is not consulted, only the wizard mode.
                if (ProfileWizard.this.currentState != State.UPDATE) {
                    // on event: try to create the profile
                    for (Profile p : ProfileWizard.this.allProfiles) {
                        // Names are compared ignoring case against the list loaded at
                        // construction. A hit shows the error toast and stops before any
                        // validation or write.
                        if (p.getName().toLowerCase()
                                .equals(ProfileWizard.this.txtProfileName.getText().toString().toLowerCase())) {
                            // All toasts and view changes are posted via runOnUiThread, so they
                            // run on the main thread whichever thread calls stateChanged.
                            ProfileWizard.this.context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(
                                            ProfileWizard.this.context,
                                            ProfileWizard.this.context
                                                    .getString(R.string.profile_wizard_error_color_name),
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                    }
                    // A valid input needs three things: a non-empty name made only of ASCII
                    // letters, digits and spaces, and a tapped or preselected color. selected
                    // stays null until one is chosen, so the default index 0 alone never passes.
                    if (ProfileWizard.this.txtProfileName.getText().length() != 0
                            && ProfileWizard.this.selected != null && ProfileWizard.this.txtProfileName.getText()
                            .toString().matches("[0-9A-Za-z ]+")) {
                        // if no problems occured: save the profile and continue
                        // with next saving method by executing UI thread
                        ProfileWizard.this.context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                saveProfile(
                                        ProfileWizard.this.txtProfileName.getText().toString(),
                                        ProfileWizard.this.txtProfileDesc.getText().toString(),
                                        ProfileWizard.this.colors[ProfileWizard.this.selectedColorIndex]);

                                // If the flag is missing it defaults to true, which leads into the
                                // whitelist wizard step instead of the home menu.
                                if (!ProfileWizard.this.sharedPrefs.getBoolean(
                                        Consts.FIRST_START, true)) {
                                    ((MainActivity) ProfileWizard.this.context).buildHomeMenu();
                                } else {
                                    WizardChooser
                                            .showWizardStep(ProfileWizard.this.context, Consts.WIZARD_TAG_WHITE_LIST, null);
                                }
                            }
                        });
                    } else {
                        // update UI thread and print error message
                        ProfileWizard.this.context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The same string is shown for a duplicate name and for invalid
                                // input.
                                Toast.makeText(
                                        ProfileWizard.this.context,
                                        ProfileWizard.this.context
                                                .getString(R.string.profile_wizard_error_color_name),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    // update backend
                    if (ProfileWizard.this.txtProfileName.getText().length() != 0
                            && ProfileWizard.this.selected != null && ProfileWizard.this.txtProfileName.getText()
                            .toString().matches("[0-9A-Za-z ]+")) {
                        // update on database
                        ProfilesDataBaseHelper h = new ProfilesDataBaseHelper(ProfileWizard.this.context);
                        // The database row is found by the name read when the wizard was built,
                        // not by the newly typed name.
                        h.updateProfile(ProfileWizard.this.currentProfileName,
                                ProfileWizard.this.txtProfileName.getText().toString(),
                                ProfileWizard.this.txtProfileDesc.getText().toString(),
                                ProfileWizard.this.colors[ProfileWizard.this.selectedColorIndex]);
                        // update on shared preferences
                        updateSharedPrefs(
                                ProfileWizard.this.sharedPrefs.getString(Consts.SHAREDPREF_PROFILE_NAME, "default"),
                                ProfileWizard.this.txtProfileName.getText().toString());
                        SharedPreferences.Editor ed = ProfileWizard.this.sharedPrefs.edit();
                        ed.putString(Consts.SHAREDPREF_PROFILE_NAME, ProfileWizard.this.txtProfileName.getText()
                                .toString());
                        ed.putString(Consts.SHAREDPREF_PROFILE_DES, ProfileWizard.this.txtProfileDesc.getText()
                                .toString());
                        ed.putInt(Consts.SHAREDPREF_PROFILE_COLOR,
                                ProfileWizard.this.colors[ProfileWizard.this.selectedColorIndex]);
                        ed.commit();
                        // update UI thread: repaint the color of the new profile
                        // within the drawer, build main menu
                        // and show update-success-message
                        ProfileWizard.this.context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) ProfileWizard.this.context).updateDrawer();
                                Toast.makeText(ProfileWizard.this.context,
                                        ProfileWizard.this.context.getString(R.string.profile_wizard_saved_suc),
                                        Toast.LENGTH_SHORT).show();
                                Toolbar setToolbar = (Toolbar) ProfileWizard.this.context.findViewById(R.id.toolbar);
                                setToolbar.setTitle(sharedPrefs.getString(Consts.SHAREDPREF_PROFILE_NAME, ProfileWizard.this.context.getString(R.string.app_name)) + " > " + ProfileWizard.this.context.getString(R.string.profile_header));
                                // The list is reloaded so it reflects the renamed entry.
                                allProfiles = new ProfilesDataBaseHelper(context).getAllProfileEntries();
                                if (!ProfileWizard.this.sharedPrefs.getBoolean(
                                        Consts.FIRST_START, true)) {
                                    ((MainActivity) ProfileWizard.this.context).buildHomeMenu();
                                } else {
                                    WizardChooser
                                            .showWizardStep(ProfileWizard.this.context, Consts.WIZARD_TAG_WHITE_LIST, null);
                                }
                            }
                        });
                    } else {
                        // update UI thread and print error message
                        ProfileWizard.this.context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        ProfileWizard.this.context,
                                        ProfileWizard.this.context
                                                .getString(R.string.profile_wizard_error_color_name),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        });

        // build main layout and its components

        TextView lblProfileName = new TextView(context);

        // profile name
        this.txtProfileName = new EditText(this.context);
        this.txtProfileName.setTextColor(Color.WHITE);
        this.txtProfileName.setSingleLine(true);
        this.txtProfileName.setMaxLines(1);
        this.txtProfileName.setLines(1);
        this.txtProfileName.setText(this.currentProfileName);
        lblProfileName.setTextColor(Color.WHITE);
        lblProfileName.setText(this.context.getString(R.string.profile_wizard_lbl_name));
        // profile description
        TextView lblProfileDesc = new TextView(this.context);
        this.txtProfileDesc = new EditText(this.context);
        this.txtProfileDesc.setSingleLine(true);
        this.txtProfileDesc.setMaxLines(1);
        this.txtProfileDesc.setLines(1);
        this.txtProfileDesc.setTextColor(Color.WHITE);
        this.txtProfileDesc.setText(currentProfileDesc);
        lblProfileDesc.setTextColor(Color.WHITE);
        lblProfileDesc.setText(this.context.getString(R.string.profile_wizard_lbl_desc));
        layDetails.setOrientation(LinearLayout.VERTICAL);
        layDetails.addView(lblProfileName);
        layDetails.addView(this.txtProfileName);
        layDetails.addView(lblProfileDesc);
        layDetails.addView(this.txtProfileDesc);
        // profile color
        HorizontalScrollView layscColor = new HorizontalScrollView(this.context);
        this.layColor = new LinearLayout(this.context);
        layscColor.addView(this.layColor);
        this.layColor.setOrientation(LinearLayout.HORIZONTAL);
        final Bitmap running = BitmapFactory.decodeResource(this.context.getResources(),
                R.drawable.img_service_running);
        // One Paint is reused for every circle, so its color is set right before each draw.
        this.strokeCircle = new Paint();
        this.strokeCircle.setAntiAlias(true);
        final List<Profile> profiles = new ProfilesDataBaseHelper(this.context).getAllProfileEntries();
        // Circles are added in the same order as colors, so child j of layColor always shows
        // colors[j]. The click handler relies on this.
        buildColors(profiles, currentProfileColor, running);
        // adjust paddings of created UI elements
        float scale = this.context.getResources().getDisplayMetrics().density;
        // This converts dp to pixels, and the added 0.5f rounds to nearest. At density 2.0, 72 dp
        // gives 144 px and 16 dp gives 32 px. The other paddings here are raw pixels.
        int dpAsPixels = (int) (72 * scale + 0.5f);
        int dpAsPixelsR = (int) (16 * scale + 0.5f);
        layDetails.setPadding(dpAsPixels, 6, dpAsPixelsR, 0);
        this.layColor.setPadding(10, 0, 10, 0);
        this.layMain.addView(layDetails);
        this.layMain.addView(layscColor);
        // animate the new components
        AnimationHelper.startAnimation(layDetails);
        AnimationHelper.startAnimation(this.layColor);
    }

    /**
     * <i><b>buildColors</b></i><br>
     * -------------------------------------------------------------<br>
     * builds the necessary UI elements for the color selection
     *
     * @param allProfiles       all profiles known
     * @param currentProfileColor   color to preselect: the current profile's, or the tapped one
     * @param running           icon drawn on selected and already used colors
     */
    private void buildColors(final List<Profile> allProfiles, final int currentProfileColor, final Bitmap running) {
        this.layColor.removeAllViews();
        for (int i = 0; i < this.colors.length; i++) {
            final ImageView tgl = new ImageView(this.context);

            tgl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This walks all circles. The tapped one gets the selected look, and every
                    // other one is redrawn as plain, or as marked and disabled if a profile
                    // already uses its color.
                    for (int j = 0; j < layColor.getChildCount(); j++) {
                        if (layColor.getChildAt(j) instanceof ImageView) {
                            ImageView targetTgl = (ImageView) v;
                            if (targetTgl == layColor.getChildAt(j)) {
                                // mark the clicked color as selected
                                Bitmap toggled = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
                                Canvas toggledCanvas = new Canvas(toggled);
                                strokeCircle.setColor(colors[j]);
                                toggledCanvas.drawCircle(toggledCanvas.getWidth() / 2, toggledCanvas.getHeight() / 2, 50, strokeCircle);
                                toggledCanvas.drawBitmap(running, (targetTgl.getWidth() - running.getWidth()) / 2,
                                        (targetTgl.getHeight() - running.getHeight()) / 2, strokeCircle);
                                targetTgl.setImageBitmap(toggled);
                                selected = (ImageView) v;
                                selectedColorIndex = j;
                                // The wizard background and the toolbar take the picked color as a
                                // preview.
                                layMain.setBackgroundColor(colors[j]);
                                toolbar.setBackgroundColor(colors[j]);
                            } else {
                                // validate if child is already used by some profile
                                boolean alreadyUsed = validateColorAlreadyUsed(allProfiles, colors[j]);
                                Bitmap circle = Bitmap
                                        .createBitmap(150, 150, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(circle);
                                strokeCircle.setColor(colors[j]);
                                canvas.drawCircle(circle.getWidth() / 2, circle.getHeight() / 2, 50, strokeCircle);
                                if (alreadyUsed) {
                                    canvas.drawBitmap(running,
                                            (circle.getWidth() - running.getWidth()) / 2,
                                            (circle.getHeight() - running.getHeight()) / 2, strokeCircle);
                                    layColor.getChildAt(j).setEnabled(false);
                                }
                                ((ImageView) layColor.getChildAt(j)).setImageBitmap(circle);
                            }
                        }
                    }
                    // Rebuilt with the tapped color as the selected one.
                    buildColors(allProfiles, colors[selectedColorIndex], running);
                }
            });
            // Colors held by any stored profile, and the selected one, get the running icon and are
            // disabled. For example, an icon 64 px wide is drawn at x = (150 - 64) / 2 = 43.
            boolean alreadyUsed = validateColorAlreadyUsed(allProfiles, colors[i]);
            Bitmap circle = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circle);
            this.strokeCircle.setColor(this.colors[i]);
            canvas.drawCircle(circle.getWidth() / 2, circle.getHeight() / 2, 50, this.strokeCircle);
            if (alreadyUsed || currentProfileColor == this.colors[i]) {
                canvas.drawBitmap(running, (circle.getWidth() - running.getWidth()) / 2,
                        (circle.getHeight() - running.getHeight()) / 2, this.strokeCircle);
                tgl.setEnabled(false);
            }
            tgl.setImageBitmap(circle);
            this.layColor.addView(tgl);
            // Only an exact ARGB match with a color in colors preselects a circle. This is what
            // makes selected non-null in UPDATE mode without a tap.
            if (currentProfileColor == this.colors[i]) {
                this.selected = tgl;
                this.selectedColorIndex = i;
            }
        }
    }

    /**
     * <i><b>validateColorAlreadyUsed</b></i><br>
     * -------------------------------------------------------------<br>
     * validates if a color is already used by another profile
     *
     * @param allProfiles   all profiles
     * @param color         the color to test
     * @return true if the color is in use
     */
    private boolean validateColorAlreadyUsed(List<Profile> allProfiles, int color) {
        boolean alreadyUsed = false;
        // This stops at the first profile with an equal int color. An empty list returns false.
        for (Profile p : allProfiles) {
            if (p.getColor() == color) {
                alreadyUsed = true;
            } else {
                alreadyUsed = false;
            }
            if (alreadyUsed)
                break;
        }
        return alreadyUsed;
    }

    /**
     * <i><b>validateProfileReadyForSaving</b></i><br>
     * -------------------------------------------------------------<br>
     * Ensures that the profile to save is not already within the database.
     *
     * @param name profile name
     *
     * @return true if it was not already in the database
     */
    private boolean validateProfileReadyForSaving(String name) {
        ProfilesDataBaseHelper profDbHelp = new ProfilesDataBaseHelper(this.context);
        SQLiteDatabase database = profDbHelp.getReadableDatabase();
        // The name is passed as a bound argument, so quotes in it cannot alter the statement.
        // Matching follows the column's collation, unlike the lowercase comparison in the save
        // listener.
        String selectName = "SELECT name FROM Profiles WHERE name = ?;";
        Cursor c = database.rawQuery(selectName, new String[]{name});
        int resultLength = c.getCount();
        // The cursor and the database are closed before returning. Only the row count is needed.
        c.close();
        database.close();
        // Zero matching rows means the name is free.
        return resultLength == 0;
    }

    /**
     * <i><b>saveProfile</b></i><br>
     * -------------------------------------------------------------<br>
     * saves the created configuration to the shared preferences and the database
     * <p>
     * 1. save the shared preferences
     * 2. save the database entry
     * 3. refresh the drawer
     *
     * @param name          profile name
     * @param desc          profile description
     * @param selectedColor color selected by the user
     */
    private void saveProfile(String name, String desc, int selectedColor) {
        if (validateProfileReadyForSaving(name)) {
            //1. save the configurations in the shared preferences
            SharedPreferences.Editor ed = sharedPrefs.edit();
            // The preferences take their values from the text fields and the selected index rather
            // than from the parameters. At the only call site these hold the same values.
            ed.putString(Consts.SHAREDPREF_PROFILE_NAME, this.txtProfileName.getText().toString());
            ed.putString(Consts.SHAREDPREF_PROFILE_DES, this.txtProfileDesc.getText().toString());
            ed.putInt(Consts.SHAREDPREF_PROFILE_COLOR, this.colors[this.selectedColorIndex]);
            ed.commit();

            //2. save the created profile to the database
            ProfilesDataBaseHelper h = new ProfilesDataBaseHelper(this.context);
            Profile p = new Profile(name, desc, selectedColor);
            String command = p.generateSQLInsertStatement();
            // The insert text comes from Profile.generateSQLInsertStatement and runs as a raw
            // command.
            h.exeCommand(command);
            h.close();

            //3. refresh drawer adapter
            ((MainActivity) this.context).updateDrawer();

            Toast.makeText(this.context, this.context.getString(R.string.profile_wizard_saved_suc), Toast.LENGTH_SHORT).show();
        } else {
            // When the name already exists, nothing is written to the preferences or the database.
            Toast.makeText(this.context, this.context.getString(R.string.profile_in_use), Toast.LENGTH_SHORT).show();
        }
    }
}
