package de.ixlerel.rel.scrmd.tr.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.ixlerel.rel.scrmd.tr.ScreenModeService;
import de.ixlerel.rel.scrmd.tr.consts.Consts;

/**
 * This receiver recieves the notification events and starts or stops the service
 */
public class NotificationReceiver extends BroadcastReceiver {

    //region Local Vars

    private static int lastAction = -1;

    //endregion
    //region Overrides

    @Override
    public void onReceive(Context context, Intent intent) {
        //Proof if there is a given extra known by the intent
        if (intent.getExtras() != null && intent.hasExtra(Consts.EXTRA_SERVICE_ACTION)) {

            //forward all to the private validateServiceActions-Method
            validateServiceActions(context, intent.getIntExtra(Consts.EXTRA_SERVICE_ACTION, -1));
        }
    }

    //endregion
    //region Privates

    /**
     * Checks the passed action on their value
     * @param context Activity context
     * @param Action Action to be validated
     */
    private static void validateServiceActions(Context context, int Action) {

        //Service Intent
        Intent iService = new Intent(context, ScreenModeService.class);

        //validate the action value: 3 stops, 1 starts the service
        switch (Action) {
            // Only 3 and 1 act; any other value, including the -1 default, leaves the service as
            // it is.
            case Consts.SERVICE_ACTION_PAUSE:
                context.stopService(iService);
                break;
            case Consts.SERVICE_ACTION_START:
                context.startService(iService);
                break;
        }

        // Static, so the value outlives each receiver instance; it is recorded even when no case
        // matched.
        lastAction = Action;
    }

    //endregion
}
