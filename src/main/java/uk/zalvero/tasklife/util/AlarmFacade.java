package uk.zalvero.tasklife.util;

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

import uk.zalvero.tasklife.OnAlarmReceiver;

public class AlarmFacade {

    public static final String ALARM_SET = "alarm_set";
    public static final String ALARM_TIME = "alarm_time";
    public static final String DAILY_REMINDER = "dailyreminder";
    public static final int DEFAULT_ALARM_TIME = 4;

    /*
     * Set or reset the alarm to use the alarm time (relative to current
     * time and date) stored in the shared preferences
     */ 

    public static boolean setAlarm(Context c) {
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(c);
        int alarmTime = prefs.getInt(AlarmFacade.ALARM_TIME,
                                DEFAULT_ALARM_TIME);

        return setAlarm(c, alarmTime);
    }


    /*
     * Set or reset an alarm to go off at a given _hour_ (between
     * 0 and 23 inclusive).
     *
     * Updates shared preferences for the ALARM_TIME key.
     */

    public static boolean setAlarm(Context c, int alarmHour) {

        // Checked before anything is stored, so a bad hour leaves preferences unchanged.
        if (alarmHour > 23 || alarmHour < 0) {
            throw new IllegalArgumentException("hour must be between " +
                    "0 and 23 inclusive");
        }

        // Ensure alarm time is stored.
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor prefEd = prefs.edit();
        // Stored before scheduling, so cancelAlarm can read the hour back.
        prefEd.putInt(AlarmFacade.ALARM_TIME, alarmHour)
                .putBoolean(ALARM_SET, true)
                .commit();

        // Set the alarm 
        AlarmManager mgr = 
            (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

        int h, m, s;
        Date d = new Date();
        h = d.getHours();
        m = d.getMinutes();
        s = d.getSeconds();

        // This always targets the next calendar day, even when alarmHour is still ahead today. At
        // 22:30:00 with alarmHour 4: (2h * 60 - 30) * 60 - 0 = 5400 s, plus 14400 s gives 19800 s,
        // which is 04:00 tomorrow.
        long alarmTime = (24 - h) * 60;  // minutes to midnight (whole hours)
        alarmTime = (alarmTime - m) * 60; // less elapsed minutes, as secs
        alarmTime = alarmTime - s; // secs to midnight
        alarmTime = alarmTime + (alarmHour * 60 * 60); // Now to set hour
        alarmTime = alarmTime * 1000; // As ms
        Log.i("alarm hour: ", ""+alarmHour);
        Log.i("time to alarm: ", alarmTime + "ms");
        // The delay is added to elapsedRealtime, which is the clock that ELAPSED_REALTIME_WAKEUP
        // expects.
        alarmTime = alarmTime + SystemClock.elapsedRealtime();

        // We'll use the same URI to identify this intent
        Uri uri = Uri.parse("tasktracking://" + DAILY_REMINDER);

        Intent intent = new Intent(c, OnAlarmReceiver.class);
        intent.putExtra(ALARM_SET, true);
        intent.putExtra(ALARM_TIME, alarmHour);
        // Intent matching uses component and data but not extras. cancelAlarm relies on this URI
        // and request code 0 to find this alarm.
        intent.setData(uri);
        PendingIntent pi =
            PendingIntent.getBroadcast(c, 0, intent, 0);
        // Repeats every 24 hours of elapsed time.
        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                alarmTime, 24 * 60 * 60 * 1000, pi);

        return true;
    }

    /*
     * Cancel the existing pending alarm;
     * Updates shared preferences ALARM_SET key to false
     */

    public static boolean cancelAlarm(Context c) {
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(c);
        prefs.edit().putBoolean(ALARM_SET, false).commit();

        // Cancel the alarm 
        AlarmManager mgr = 
            (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

        Uri uri = Uri.parse("tasktracking://" + DAILY_REMINDER);

        // Must match setAlarm's intent in class, data and request code, or cancel finds nothing.
        // The extras here do not affect matching.
        Intent i = new Intent(c, OnAlarmReceiver.class);
        i.putExtra(ALARM_SET, false);
        i.putExtra(ALARM_TIME, prefs.getInt(ALARM_TIME, -1));
        i.setData(uri);
        PendingIntent pi =
            PendingIntent.getBroadcast(c, 0, i, 0);
        mgr.cancel(pi);

        return true;
    }

}
