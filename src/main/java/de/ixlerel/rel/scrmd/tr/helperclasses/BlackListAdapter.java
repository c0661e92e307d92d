/*
 * Builds one list row per application, with its icon, its name and a checkbox that marks the app
 * for the profile currently named in shared preferences. Each mark is a boolean preference keyed
 * by Consts.BLACKLISTPOSITION, the package name, "$" and the profile name. When the app is not
 * marked for the current profile, getView scans the profiles from ProfilesDataBaseHelper. A mark
 * in any of them locks the row and tints it with that profile's color.
 */
package de.ixlerel.rel.scrmd.tr.helperclasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixlerel.rel.scrmd.tr.R;
import de.ixlerel.rel.scrmd.tr.consts.Consts;
import de.ixlerel.rel.scrmd.tr.database.ProfilesDataBaseHelper;

import java.util.List;

/**
 * Adapter to show all applications and place them in the view.
 */
public class BlackListAdapter extends ArrayAdapter<ApplicationInformation> {

    private Context context;
    private int resourceID;
    /**
     * The same list passed to the superclass; the positions given to getView index it.
     */
    private List<ApplicationInformation> allApplications;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;


    public BlackListAdapter(Context context, int resource, List<ApplicationInformation> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resourceID = resource;
        this.allApplications = objects;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.editor = this.preferences.edit();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call and convertView is not used, so no state carries
        // over from a recycled row.
        View rowView = inflater.inflate(resourceID, parent, false);
        // With no profile name stored, the suffix is just "$". Example: package "pkg.app" in
        // profile "work" gives BLACKLISTPOSITION + "pkg.app$work".
        final String suffix = "$" + preferences.getString(Consts.SHAREDPREF_PROFILE_NAME, "");
        ImageView imgApp = (ImageView) rowView.findViewById(R.id.imgApp);
        TextView txtAppName = (TextView) rowView.findViewById(R.id.txtAppName);
        CheckBox chkSelected = (CheckBox) rowView.findViewById(R.id.chkInBlackList);
        boolean selected = preferences.getBoolean(Consts.BLACKLISTPOSITION + allApplications.get(position).getPackageName() + suffix, false);
        if (selected) {
            chkSelected.setChecked(selected);
        } else {
            // Reached only when the current profile has no mark, so the current profile's own key
            // reads false here and only other profiles can lock the row; if several profiles mark
            // the app, the last one in list order sets the background color.
            ProfilesDataBaseHelper dbHelper = new ProfilesDataBaseHelper(context);
            List<Profile> profiles = dbHelper.getAllProfileEntries();

            for (Profile currentProfile : profiles) {
                String newSuffix = "$" + currentProfile.getName();
                boolean alreadySelected = preferences.getBoolean(Consts.BLACKLISTPOSITION + allApplications.get(position).getPackageName() + newSuffix, false);
                if (alreadySelected) {
                    validateAppByProfile(chkSelected, rowView, currentProfile, alreadySelected);
                }
            }
        }


        // Set after the checked state is restored, so restoring does not write anything back; a
        // toggle writes only the current profile's key.
        chkSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean(Consts.BLACKLISTPOSITION + allApplications.get(position).getPackageName() + suffix, isChecked);
                editor.commit();
            }
        });
        imgApp.setImageDrawable(allApplications.get(position).getApplicationIcon());
        txtAppName.setText(allApplications.get(position).getApplicationName());
        return rowView;
    }

    /**
     * Mark an app that is already selected in another profile, so that every app is used by one profile only
     *
     * @param chkSelected     Checkbox
     * @param rowView         Holding all item elements
     * @param currentProfile  Profile the app is selected in
     * @param alreadySelected Boolean if we have selected the app
     */
    private void validateAppByProfile(CheckBox chkSelected, View rowView, Profile currentProfile, boolean alreadySelected) {
        // Called only with alreadySelected true, so the row ends up checked, disabled, neither
        // focusable nor clickable, and tinted.
        chkSelected.setChecked(alreadySelected);
        chkSelected.setEnabled(!alreadySelected);  //Problem is, that we cannot use more apps at this point than once
        rowView.setEnabled(!alreadySelected);
        rowView.setFocusable(!alreadySelected);
        rowView.setClickable(!alreadySelected);
        rowView.setBackgroundColor(currentProfile.getColor());
    }
}
