/*
 * Posts a reminder notification unless the user's progress is current. isUpToDate decides this
 * from the mode and the last-recorded date kept in the default shared preferences, and tapping the
 * notification opens TaskList.
 */
package uk.zalvero.tasklife;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class NotificationFacade {
    
    static final String title = "Task:Life";
    static final String text = "Update your progress... ";

    public static void showNotification(Context context) {
	NotificationManager nMan = 
	    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

	if (!isUpToDate(context)){

	    Notification n = new Notification(
		    R.drawable.notification, title, System.currentTimeMillis());

	    n.flags |= (Notification.FLAG_AUTO_CANCEL);
	    n.flags |= (Notification.FLAG_SHOW_LIGHTS);
	    
	    // The LED blinks 1000 ms on and 500 ms off in this colour; FLAG_SHOW_LIGHTS makes these
	    // settings apply.
	    n.ledARGB = 0xff9900ff;
	    n.ledOnMS = 1000;
	    n.ledOffMS = 500;


	    Intent toLaunch = new Intent(context, TaskList.class);
	    PendingIntent intentBack = PendingIntent.getActivity(context, 0,
		    toLaunch, 0);




	    n.setLatestEventInfo(context.getApplicationContext(),
		    title, text, intentBack);

	    
	    
	    // Because the id is fixed at 1, a later reminder replaces an unread one instead of
	    // stacking.
	    nMan.notify(1, n);
	} else {
	    Log.i("ReminderService onStart", "was up to date");
	}
    }
    
    /**
     * Returns true if in mode 3, or if progress was last recorded no earlier than yesterday.
     */
    protected static boolean isUpToDate(Context context) {

	SharedPreferences prefs = 
	    PreferenceManager.getDefaultSharedPreferences(context);

	boolean upToDate;
	if ( ModeChoiceActivity.HOLIDAY == prefs.getInt( "current_mode" , 0)){ //no reminders in mode 3
	    upToDate = true;
	} else {
	    TaskDateAdapter today = new TaskDateAdapter();
	    // last_recorded must hold a date in SQL form; a missing value makes this constructor
	    // throw.
	    TaskDateAdapter lastRecordedDate = new TaskDateAdapter(prefs.getString("last_recorded", null));
	    lastRecordedDate.incrementDay();

	    
	    Log.i("date to be compared to today is: ", lastRecordedDate.prettyPrintDate());

	    // Compared by day only. Progress recorded yesterday moves forward to today, so today is
	    // not later and no reminder is due; progress recorded two days ago moves to yesterday, so
	    // today is later and the reminder shows.
	    upToDate = today.isLessThanOrEqualTo(lastRecordedDate);
	}

	return upToDate;


    }

}
