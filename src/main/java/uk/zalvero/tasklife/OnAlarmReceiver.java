/*
 * On any broadcast delivered to it, logs the call and has NotificationFacade show the
 * notification, keeping no state of its own.
 */
package uk.zalvero.tasklife;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import uk.zalvero.tasklife.util.NotificationFacade;

public class OnAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("onReceive", "OnAlarmReceiver called");
        NotificationFacade.showNotification( context );
    }

}
