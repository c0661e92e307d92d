package de.ixlerel.rel.scrmd.tr.custom.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import de.ixlerel.rel.scrmd.tr.helperclasses.AnimationHelper;

/**
 * UI class which creates the options for a toggle
 *
 */
public class ToggleOptions {

    /**
     * layout to use for toggle option settings
     */
    private LinearLayout layMain;
    /**
     * context of the creation process
     */
    private Context context;

    /**
     * constructor for option edit dialog using context and layout of option
     * editor
     *
     * @param context
     *            context in which the options are to be shown
     * @param layMain
     *            layout which contains the options
     */
    public ToggleOptions(Context context, LinearLayout layMain) {
        this.context = context;
        this.layMain = layMain;

    }

    /**
     * builds an options-dialog with the options that can be toggled
     *
     */
    public void buildShowDialog() {
        // Clearing first keeps repeated calls from stacking duplicate option views.
        this.layMain.removeAllViews();

        LinearLayout layUse = new LinearLayout(this.context);
        // The switch gets its own row so RIGHT gravity can align it to the end without moving the
        // centered content below.
        layUse.setGravity(Gravity.RIGHT);

        Switch tglEnableDialog = new Switch(this.context);
        layUse.addView(tglEnableDialog);

        LinearLayout layDetails = new LinearLayout(this.context);
        layDetails.setOrientation(LinearLayout.VERTICAL);

        TextView txtSummary = new TextView(this.context);
        txtSummary
                .setText("All checked options will be turned off if the phone is within the horizontally or vertically angles and will be turned on otherwise");

        CheckBox chkFlightmode = new CheckBox(this.context);
        chkFlightmode.setText("Airplane mode");

        CheckBox chkWifi = new CheckBox(this.context);
        chkWifi.setText("Wifi");

        CheckBox chkBluetooth = new CheckBox(this.context);
        chkBluetooth.setText("Bluetooth");

        this.layMain.setOrientation(LinearLayout.VERTICAL);
        this.layMain.setGravity(Gravity.CENTER);
        layDetails.setGravity(Gravity.CENTER);
        // These paddings are raw pixels, not dp, so the visual gap shrinks on denser screens.
        this.layMain.setPadding(16, 0, 16, 0);
        layDetails.setPadding(16, 0, 16, 0);
        this.layMain.addView(layUse);
        this.layMain.addView(txtSummary);
        layDetails.addView(chkFlightmode);
        layDetails.addView(chkWifi);
        layDetails.addView(chkBluetooth);
        this.layMain.addView(layDetails);

        // The whole options layout fades in at once, after all children are added.
        AnimationHelper.startAnimation(this.layMain);
    }

}
