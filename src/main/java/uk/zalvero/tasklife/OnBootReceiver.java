/*
 * On any broadcast delivered to it, re-arms the alarms through AlarmFacade, but only when the
 * "alarm_set" preference is true; a missing preference counts as false. Success is logged, and
 * failure produces no log.
 */
package uk.zalvero.tasklife;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import uk.zalvero.tasklife.util.AlarmFacade;

public class OnBootReceiver extends BroadcastReceiver {
    SharedPreferences prefs;
    boolean alarmsSet;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        alarmsSet = prefs.getBoolean("alarm_set", false);
        if (alarmsSet){
            if (AlarmFacade.setAlarm( context ))
                Log.i( "OnBootReceiver onReceive", "successfully set alarms" );
        }
    }
}
