/*
 * Lists profiles in the navigation drawer, showing each one's colour as the background of its
 * row's colour image.
 */
package de.ixlerel.rel.scrmd.tr.custom.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import de.ixlerel.rel.scrmd.tr.R;
import de.ixlerel.rel.scrmd.tr.helperclasses.Profile;

import java.util.List;

public class NavigationDrawerListViewAdapter extends ArrayAdapter<Profile> {
    static class AppHolder {
        ImageView imgEdit;
        CheckBox chkProfile;
    }
    private Context context;
    private int res;
    private List<Profile> profiles;

    public NavigationDrawerListViewAdapter(Context context, int resource, List<Profile> objects) {
        super(context, resource, objects);
        this.context = context;
        res = resource;
        profiles = objects;
    }

    /**
     * Inflates a new row on every call and ignores convertView. The context must be an Activity
     * for the inflater cast, and position must index the profile list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View row = inflater.inflate(res, parent, false);
        AppHolder holder = new AppHolder();
        Profile currentProfile = profiles.get(position);
        holder.imgEdit = ((ImageView) row.findViewById(R.id.imvProfileColor));
        holder.imgEdit.setBackgroundColor(currentProfile.getColor());
        return row;
    }

}
