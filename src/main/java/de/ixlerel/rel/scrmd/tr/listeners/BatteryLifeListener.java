package de.ixlerel.rel.scrmd.tr.listeners;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import de.ixlerel.rel.scrmd.tr.ScreenModeService;
import de.ixlerel.rel.scrmd.tr.consts.Consts;

/**
 * Receives Change Events from the Battery
 */
public class BatteryLifeListener extends BroadcastReceiver{

    //region Local Vars

    private SharedPreferences preferences;

    //endregion

    //region Overrides
    @Override
    public void onReceive(Context context, Intent intent) {

        //same old if statement to proof, if broadcast is what we want
        if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){

            //load preferences
            preferences = PreferenceManager.getDefaultSharedPreferences(context);

            //fetch current level
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            //fetch scale
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            //calculate percentage
            float batteryPct = level * 100 / (float)scale;

            //load trigger level
            int batteryServiceStartLevel = preferences.getInt(Consts.SHAREDPREF_BATTERY_LEVEL_TRIGGER, 15);

            //if user set the settings to use Low Battery Trigger
            boolean userWantsBatTrig = preferences.getBoolean(Consts.SHAREDPREF_USER_WANT_BATTERY_TRIGGER, false);

            //and the percentage is the same or under the current battery percentage, start the service
            if(userWantsBatTrig && batteryPct <= batteryServiceStartLevel){
                // Reached once the low battery trigger is on and the charge is at or below the
                // stored level, default 15; for example level 30 on scale 200 gives 15.0 percent,
                // which starts the service.
                Intent iSave = new Intent(context, ScreenModeService.class);
                // Every battery broadcast below the level repeats this call; a running service
                // gets another start request rather than a second instance.
                context.startService(iSave);
                //close activity to suspend it in memory
                ((Activity)context).finish();
            }

        }
    }
    //endregion
}
