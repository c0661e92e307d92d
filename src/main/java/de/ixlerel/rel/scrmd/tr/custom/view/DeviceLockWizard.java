/*
 * Keeps a context and a layout; showing the wizard only empties that layout and adds nothing to
 * it.
 */
package de.ixlerel.rel.scrmd.tr.custom.view;

import android.content.Context;
import android.widget.LinearLayout;

public class DeviceLockWizard {
    private Context context;
    private LinearLayout mainLayer;

    public DeviceLockWizard(Context context, LinearLayout layerMain) {
        this.context = context;
        this.mainLayer = layerMain;
    }

    public void showDeviceLockWizard(){
        mainLayer.removeAllViews();

    }
}
