/*
 * Shows one step of the setup wizard, and the fragment's tag picks the step: initialize() fills
 * the title, summary, skip button and lock switch for that tag. The skip button moves from the
 * horizontal-angle step to the vertical one, and from there to the brightness step, through
 * WizardChooser. On the brightness step, toggling the lock switch runs buildDialog(). That method
 * may ask the user to make the app a device admin through startAdminIntent(), and it stores the
 * switch state per profile in the default shared preferences.
 */
package de.ixlerel.rel.scrmd.tr.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import de.ixlerel.rel.scrmd.tr.MainActivity;
import de.ixlerel.rel.scrmd.tr.R;
import de.ixlerel.rel.scrmd.tr.consts.Consts;
import de.ixlerel.rel.scrmd.tr.custom.view.AngleWizard;
import de.ixlerel.rel.scrmd.tr.listeners.AdminReceiver;
import de.ixlerel.rel.scrmd.tr.wizard.WizardChooser;

/**
 * Wizard step. Here you get explained what to do to bring the application into life.
 */
public class WizardUserHelpFragment extends Fragment {
    private Button btnSkip;
    private Switch chkLock;
    private TextView txtTitle, txtSummary;
    private ComponentName mComponentName;
    private SharedPreferences prefs;
    /**
     * Single editor reused for every write in this fragment, and each write is committed
     * synchronously with commit().
     */
    private SharedPreferences.Editor edit;
    private LinearLayout layTop;
    private View parent;
    private DevicePolicyManager mDevicePolicyManager;
    /**
     * Read once in onCreateView, with "default" when none is stored; it prefixes the lock
     * preference key, so for profile "work" the key is "work" + Consts.DEVICE_LOCK.
     */
    private String _currentProfileName;
    /**
     * Static, so all instances share it; it is set to the admin explanation text each time
     * startAdminIntent() runs.
     */
    private static String description;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.fragment_wizard, container, false);
        mDevicePolicyManager = (DevicePolicyManager) parent.getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Identifies the AdminReceiver component; both the admin check in buildDialog() and the
        // admin request in startAdminIntent() use it.
        mComponentName = new ComponentName(parent.getContext(), AdminReceiver.class);
        txtTitle = (TextView) parent.findViewById(R.id.txtWizardTitle);
        txtSummary = (TextView) parent.findViewById(R.id.txtWizardSummary);
        btnSkip = (Button) parent.findViewById(R.id.btnSkip);
        chkLock = (Switch) parent.findViewById(R.id.chkLocker);
        // initialize() switches on getTag(), a String, so the fragment must be added with a tag or
        // this throws NullPointerException; it can run before prefs are read because it touches
        // only the views.
        initialize();
        prefs = PreferenceManager.getDefaultSharedPreferences(parent.getContext());
        edit = prefs.edit();
        // Looked up in the hosting activity, not in this fragment's layout, so the activity must
        // contain R.id.layTop; the horizontal step hands it to AngleWizard.
        layTop = (LinearLayout) getActivity().findViewById(R.id.layTop);
        _currentProfileName = prefs.getString(Consts.SHAREDPREF_PROFILE_NAME, "default");

        chkLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs on every toggle, including the programmatic setChecked(false) from the
                // dialog's Cancel button.
                buildDialog();
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the two angle steps advance; on any other tag the click does
                        // nothing but reapply initialize().
                        switch (getTag()) {
                            case Consts.WIZARD_TAG_ANGLES_HORI:
                                new AngleWizard().showWizard(getActivity(), layTop, AngleWizard.Angles.VERTICAL);
                                WizardChooser.showWizardStep(getActivity(), Consts.WIZARD_TAG_ANGLES_VERT, null);
                                break;
                            case Consts.WIZARD_TAG_ANGLES_VERT:
                                WizardChooser.showWizardStep(getActivity(), Consts.WIZARD_TAG_BRIGHTNESS, null);
                                MainActivity.resetActionButton();
                                break;
                            default:
                                break;
                        }
                        // Reapplies the texts for this fragment's own tag, which the steps above
                        // do not change.
                        initialize();
                    }
                });
            }
        });


        return parent;
    }

    /**
     * Wizard for device admin. You have to accept or decline it
     */
    private void startAdminIntent() {
        // The explanation is shown on the system's add-device-admin screen, where the user accepts
        // or declines; the outcome comes back under request code Consts.ADMIN_INTENT.
        description = parent.getContext().getString(R.string.admin_des);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, description);
        startActivityForResult(intent, Consts.ADMIN_INTENT);
    }

    /**
     * Dialog shows up after selecting the switch
     */
    private void buildDialog() {
        AlertDialog.Builder lockDeviceBuilder = new AlertDialog.Builder(parent.getContext());
        lockDeviceBuilder.setTitle(getString(R.string.lock_unlock_option));
        // The explanation dialog appears only when the switch is turned on while the app is not an
        // active device admin. Otherwise, as after Cancel, the switch state is just stored.
        boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
        // Example: turning the switch on while the app is not admin shows the dialog; turning it
        // off, or on while already admin, goes straight to storing the state.
        if (!isAdmin && chkLock.isChecked()) {
            lockDeviceBuilder.setMessage(parent.getContext().getString(R.string.admin_dialog_summary));
            lockDeviceBuilder.setPositiveButton(getString(R.string.general_next), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startAdminIntent();
                }
            });
            lockDeviceBuilder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Unchecking fires the switch listener again, which calls buildDialog() with
                    // the switch off, so no dialog appears and false is stored once more.
                    chkLock.setChecked(false);
                    edit.putBoolean(_currentProfileName + Consts.DEVICE_LOCK, false);
                    edit.commit();
                }
            });
            // show() does not block, so the lines below store true at once; Next keeps that value
            // and Cancel replaces it with false.
            lockDeviceBuilder.show();
        }
        // One flag per profile, keyed by the profile name plus Consts.DEVICE_LOCK.
        edit.putBoolean(_currentProfileName + Consts.DEVICE_LOCK, chkLock.isChecked());
        edit.commit();
    }


    /**
     * Text fields will be refreshed and replaced with the content for the next wizard step
     */
    private void initialize() {
        switch (getTag()) {
            case Consts.WIZARD_TAG_ANGLES_HORI:
                // Both angle steps enable the skip button and hide the lock switch; the button's
                // visibility is not set here, so it stays as the layout left it.
                btnSkip.setEnabled(true);
                btnSkip.setTextColor(getResources().getColor(R.color.accent_color));
                txtTitle.setText(getString(R.string.wizard_angle_hori_title));
                txtSummary.setText(getString(R.string.wizard_hori_summary));
                chkLock.setVisibility(View.GONE);
                break;
            case Consts.WIZARD_TAG_ANGLES_VERT:
                chkLock.setVisibility(View.GONE);
                btnSkip.setEnabled(true);
                btnSkip.setTextColor(getResources().getColor(R.color.accent_color));
                txtTitle.setText(getString(R.string.wizard_angle_verti_title));
                txtSummary.setText(getString(R.string.wizard_vert_summary));
                break;
            case Consts.WIZARD_TAG_BRIGHTNESS:
                // Only the brightness step shows the lock switch; the skip button is hidden and
                // greyed.
                chkLock.setVisibility(View.VISIBLE);
                btnSkip.setVisibility(View.GONE);
                btnSkip.setTextColor(getResources().getColor(android.R.color.darker_gray));
                txtTitle.setText(getString(R.string.wizard_brightness_title));
                txtSummary.setText(getString(R.string.first_use_user_brightness_summary));
                break;
            case Consts.WIZARD_TAG_PROFILE_CREATION:
                // The profile and white-list steps show only a title and summary, with both
                // controls hidden.
                chkLock.setVisibility(View.GONE);
                btnSkip.setVisibility(View.GONE);
                txtTitle.setText(getString(R.string.profile_header));
                txtSummary.setText(getString(R.string.profile_first_use_summary));
                break;
            case Consts.WIZARD_TAG_WHITE_LIST:
                chkLock.setVisibility(View.GONE);
                btnSkip.setVisibility(View.GONE);
                txtTitle.setText(getString(R.string.white_list_header));
                txtSummary.setText(getString(R.string.white_list_first_use_summary));
                break;
            // Unknown tags leave the views as inflated.
            default:
                break;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


}
