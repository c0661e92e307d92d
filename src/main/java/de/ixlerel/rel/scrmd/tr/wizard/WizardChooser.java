package de.ixlerel.rel.scrmd.tr.wizard;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import de.ixlerel.rel.scrmd.tr.R;
import de.ixlerel.rel.scrmd.tr.consts.Consts;
import de.ixlerel.rel.scrmd.tr.custom.view.AngleWizard;
import de.ixlerel.rel.scrmd.tr.custom.view.BlackListWizard;
import de.ixlerel.rel.scrmd.tr.custom.view.BrightnessWizard;
import de.ixlerel.rel.scrmd.tr.custom.view.ProfileWizard;
import de.ixlerel.rel.scrmd.tr.fragment.WizardUserHelpFragment;

/**
 * class used to display tip dialogs or full page views
 */
public class WizardChooser {

    //region Methods

    /**
     * hint: only pass in the context and fire this method. Everything else will be executed automatically
     * @param activityContext MainActivity Context
     * @param wizardDialogTag tag of the wizard to be shown
     * @param Trigger state for the ProfileWizard
     */
    public static void showWizardStep(final Activity activityContext, final String wizardDialogTag, final ProfileWizard.State Trigger) {
        // Both views come from the activity's current layout; layTop is handed to every wizard,
        // the toolbar only to ProfileWizard.
        final LinearLayout layTop = (LinearLayout)activityContext.findViewById(R.id.layTop);
        Toolbar toolbar = (Toolbar)activityContext.findViewById(R.id.toolbar);

        // A switch on a String throws NullPointerException for a null tag. An unknown tag opens no
        // wizard, yet the help fragment below is still shown under that tag.
        switch (wizardDialogTag) {
            // Trigger is only passed on here; the other wizards do not receive it.
            case Consts.WIZARD_TAG_PROFILE_CREATION:
                //startTutorial <wizards> to create a profile
                new ProfileWizard(activityContext, layTop, toolbar, Trigger);
                break;
            case Consts.WIZARD_TAG_WHITE_LIST:
                //startTutorial wizards for selecting black listed apps
                new BlackListWizard(activityContext, layTop)
                    .buildShowDialog();
                break;
            case Consts.WIZARD_TAG_BRIGHTNESS:
                //startTutorial wizards for brightness
                new BrightnessWizard(activityContext, layTop)
                    .buildShowWizard();
                break;
            case Consts.WIZARD_TAG_ANGLES_VERT:
                //startTutorial wizards for vertical angles
                new AngleWizard()
                    .showWizard(activityContext, layTop, AngleWizard.Angles.VERTICAL);
                break;
            case Consts.WIZARD_TAG_ANGLES_HORI:
                //startTutorial wizards for horizontal angles
                new AngleWizard()
                    .showWizard(activityContext, layTop, AngleWizard.Angles.HORIZONTAL);
                break;
        }

        //show the help fragment for the wizard
        activityContext.getFragmentManager().beginTransaction()
            .replace(R.id.layPrefs, new WizardUserHelpFragment(), wizardDialogTag)
            .commit();
    }
    //endregion
}
