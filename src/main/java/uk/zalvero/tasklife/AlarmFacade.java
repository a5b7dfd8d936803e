/*
 * Schedules and cancels a daily repeating broadcast to OnAlarmReceiver, and keeps the chosen hour
 * and an on/off flag in the default shared preferences. The one-argument setAlarm reads the stored
 * hour and passes it to the two-argument form, which checks it, saves both preferences, then
 * registers the alarm. cancelAlarm clears the flag and cancels a PendingIntent built the same way,
 * so the alarm manager matches the registered one.
 */
package uk.zalvero.tasklife;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Date;

public class AlarmFacade {
    
    /**
     * Hour used by the one-argument setAlarm when no hour has been stored yet.
     */
    public static final int DEFAULT_ALARM_TIME = 4;
    public static final String ALARM_TIME = "alarm_time";
    public static final String ALARM_SET = "alarm_set";

    public static final String DAILY_REMINDER = "dailyreminder";

    /**
     * Set an alarm for the stored hour, repeating once a day.
     */
    public static boolean setAlarm(Context context) {
	SharedPreferences prefs = 
	    PreferenceManager.getDefaultSharedPreferences(context);
	int alarmTime = prefs.getInt(ALARM_TIME, DEFAULT_ALARM_TIME);
	
	return setAlarm(context, alarmTime);

    }
    
    /**
     * Set alarm for given hour in 24 hour time.
     */
    public static boolean setAlarm(Context context, int hour) {
	// The range check runs before any preference write, so a bad hour leaves the stored settings
	// unchanged.
	if (hour > 23 || hour < 0){
	    throw new IllegalArgumentException("hour must be between 0 and 23 inclusive");
	}
	SharedPreferences prefs = 
	    PreferenceManager.getDefaultSharedPreferences(context);
	SharedPreferences.Editor prefEd = prefs.edit();
	prefEd.putInt(ALARM_TIME, hour).putBoolean(ALARM_SET, true).commit();


	AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	
	//when we need to wake up
	long dayInSeconds = 24 * 60 * 60;
	Date d = new Date();
	int h = d.getHours();
	int m = d.getMinutes();
	int s = d.getSeconds();
	// Seconds left until midnight, then the target hour is added, so the first alarm falls at that
	// hour on the next calendar day: at 22:30:00 with hour 4, 86400 - 81000 = 5400, plus 14400
	// gives 19800 s, which is 04:00.
	long alarmTime = (dayInSeconds - (h * 60 * 60) - (m * 60) - s); 
	alarmTime += hour * 60 * 60;
	alarmTime *= 1000;
	
	Log.i("alarm hour: ", "" + hour);
	Log.i("time to alarm: ", alarmTime + "ms");
	// Turns the delay into an absolute time on the elapsed-realtime clock, the time base that
	// ELAPSED_REALTIME_WAKEUP expects.
	alarmTime += SystemClock.elapsedRealtime();
	

	Uri uri = Uri.parse("tasktracking://"+DAILY_REMINDER);
	Intent intent = new Intent(context, OnAlarmReceiver.class);
	intent.putExtra(ALARM_SET, true);
	intent.putExtra(ALARM_TIME, hour);
	intent.setData(uri);
	PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

	//wake up the device, set to run once by day
	mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime , AlarmManager.INTERVAL_DAY, pi);
	return true;
    }

    /**
     * Cancel the current alarm.
     */
    public static boolean cancelAlarm(Context context) {
	SharedPreferences prefs = 
	    PreferenceManager.getDefaultSharedPreferences(context);
	prefs.edit().putBoolean(ALARM_SET, false).commit();


	AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	Uri uri = Uri.parse("tasktracking://"+DAILY_REMINDER);
	Intent intent = new Intent(context, OnAlarmReceiver.class);
	intent.putExtra(ALARM_SET, false);
	intent.putExtra(ALARM_TIME, prefs.getInt(ALARM_TIME,-1));
	intent.setData(uri);
	// The alarm manager matches intents by component and data URI, not by extras, so this
	// PendingIntent identifies the one registered by setAlarm.
	PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
	mgr.cancel(pi);
	return true;
    }
    
}
