/*
 * Robolectric tests of the daily reminder and the home-screen widget. The reminder tests work
 * through the scheduler screen and AlarmFacade. They then read the shadow AlarmManager and the
 * default shared preferences to check the repeating alarm, the intent it fires and the stored
 * hour. One test fires the alarm and reads the posted notification, and another replays a boot
 * broadcast. The widget test adds tasks and reads the widget's view back after each change, and
 * the last test checks Scores on plain arrays. setUp clears the first-run flag so a launch does
 * not open the help screen.
 */
package uk.zalvero.tasklife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static uk.zalvero.tasklife.Screens.text;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import uk.zalvero.tasklife.data.Task;
import uk.zalvero.tasklife.data.TasksDb;
import uk.zalvero.tasklife.util.AlarmFacade;
import uk.zalvero.tasklife.util.Scores;

@RunWith(RobolectricTestRunner.class)
public class ReminderWidgetTest {

    private Application app;
    private SharedPreferences prefs;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean(TaskList.FIRST_RUN, false).commit();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void reminderIsSetAndCancelled() {
        Phone phone = Phone.launch();
        shadowOf((Activity) phone.top()).clickMenuItem(R.id.menu_schedule);
        SchedulerActivity scheduler = phone.open(SchedulerActivity.class);
        Spinner hours = scheduler.findViewById(R.id.time_spinner);
        // With no reminder stored the spinner opens at position 4. Positions equal hours:
        // selecting 7 below gives the toast 07:00 and a stored ALARM_TIME of 7.
        assertEquals(4, hours.getSelectedItemPosition());
        assertTrue(Screens.texts(scheduler).contains("Reminder alarm not set"));
        hours.setSelection(7);
        scheduler.findViewById(R.id.set_time_button).performClick();
        assertEquals("Reminder alarm set for: 07:00", ShadowToast.getTextOfLatestToast());

        // The earliest pending alarm, here the only one. Its type counts elapsed time since boot
        // and wakes the device.
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, so the alarm repeats once a day.
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        // The PendingIntent is unwrapped to the broadcast it sends. It goes to OnAlarmReceiver
        // with a data URI that the boot test checks as well.
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(OnAlarmReceiver.class.getName(), fires.getComponent().getClassName());
        assertEquals("tasktracking://dailyreminder", fires.getDataString());
        assertEquals(7, prefs.getInt(AlarmFacade.ALARM_TIME, -1));
        assertTrue(prefs.getBoolean(AlarmFacade.ALARM_SET, false));
        phone.back();
        // Going back to the list shows a second toast, which is why the first toast is checked
        // before this step.
        assertEquals("Task reminder time updated.", ShadowToast.getTextOfLatestToast());

        shadowOf((Activity) phone.top()).clickMenuItem(R.id.menu_schedule);
        scheduler = phone.open(SchedulerActivity.class);
        // Reopening reads the stored hour back into the spinner, and the "not set" line is gone.
        assertEquals(7, ((Spinner) scheduler.findViewById(R.id.time_spinner)).getSelectedItemPosition());
        assertFalse(Screens.texts(scheduler).contains("Reminder alarm not set"));
        scheduler.findViewById(R.id.cancel_button).performClick();
        // Cancelling removes the pending alarm and clears ALARM_SET. ALARM_TIME is not checked
        // here.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertFalse(prefs.getBoolean(AlarmFacade.ALARM_SET, true));
    }

    @Test
    public void alarmPostsTheNotification() {
        // Schedules hour 9 without the scheduler screen. Firing the alarm delivers its broadcast,
        // and idling the main looper runs the receiver before the notification is read.
        AlarmFacade.setAlarm(app, 9);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is posted under notification id 0, and tapping it opens TaskList.
        Notification n = shadowOf(manager).getNotification(0);
        assertEquals("TaskLife", shadowOf(n).getContentTitle());
        assertEquals("Update and review your progress.", shadowOf(n).getContentText());
        assertEquals(R.drawable.notification, n.getSmallIcon().getResId());
        assertEquals(TaskList.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootSetsTheAlarmAgainOnlyWhenItWasSet() {
        // ALARM_SET is absent from the fresh preferences, so the boot broadcast must schedule
        // nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // Once ALARM_SET and an hour are stored, the same broadcast schedules the daily reminder
        // again.
        prefs.edit().putBoolean(AlarmFacade.ALARM_SET, true).putInt(AlarmFacade.ALARM_TIME, 6).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals("tasktracking://dailyreminder",
                shadowOf(alarm.operation).getSavedIntent().getDataString());
    }

    @Test
    public void alarmIsDueAtTheHourTomorrow() {
        // now is read before setAlarm and the clock is read after it. The assert allows 2000 ms
        // either way for the time that passes in between.
        Date now = new Date();
        AlarmFacade.setAlarm(app, 5);
        long delay = shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs()
                - SystemClock.elapsedRealtime();
        // Seconds left until midnight plus five hours, in ms. At 22:30:00 this is ((24 − 22) × 60
        // − 30) × 60 − 0 + 18000 = 23,400 s, so 23,400,000 ms. Because it counts past midnight,
        // the test expects tomorrow's 05:00 even when run before 05:00.
        long expected = (((24 - now.getHours()) * 60L - now.getMinutes()) * 60 - now.getSeconds()
                + 5 * 3600) * 1000;
        assertTrue(delay + " vs " + expected, Math.abs(delay - expected) <= 2000);

        // Hour 24 is out of range, so setAlarm throws IllegalArgumentException. The stored hour
        // stays at the 5 set above.
        try {
            AlarmFacade.setAlarm(app, 24);
            fail();
        } catch (IllegalArgumentException expectedError) {
            assertEquals(5, prefs.getInt(AlarmFacade.ALARM_TIME, -1));
        }
    }

    @Test
    public void widgetShowsScoresAndFollowsChanges() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Registers one widget instance of TaskLifeWidgetReceiver with the given layout. The
        // update broadcast carrying its id makes the receiver fill the view.
        int id = shadowOf(widgets).createWidget(TaskLifeWidgetReceiver.class, R.layout.widget_layout);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        ShadowLooper.idleMainLooper();
        View widget = shadowOf(widgets).getViewFor(id);
        // There are no tasks yet, so the best score reads N/A.
        assertEquals("N/A", text(widget, R.id.widget_best_score));

        TasksDb db = new TasksDb(app).open();
        // Walk has 3 successes of 4 (75%) against target 80, and Read has 1 of 2 (50%) against
        // target 50.
        db.insertTask(new Task("Walk", "Did you walk?", null, 80, 3, 1, "1101"));
        db.insertTask(new Task("Read", "Did you read?", null, 50, 1, 1, "10"));
        db.close();
        // A third task, Gym, is then saved through the editor. The widget view is read again after
        // the main looper has run the resulting work.
        Phone phone = Phone.launch();
        phone.top().findViewById(R.id.add_task_button).performClick();
        EditTask edit = phone.open(EditTask.class);
        ((EditText) edit.findViewById(R.id.name_edit_text)).setText("Gym");
        ((EditText) edit.findViewById(R.id.question_edit_text)).setText("Did you go?");
        edit.findViewById(R.id.save_button).performClick();
        ShadowLooper.idleMainLooper();

        widget = shadowOf(widgets).getViewFor(id);
        // Gym has no records and is left out. That gives best 75, worst 50 and average (75 + 50) /
        // 2 = 62.5, shown as 62%.
        assertEquals("75%", text(widget, R.id.widget_best_score));
        assertEquals("50%", text(widget, R.id.widget_worst_score));
        assertEquals("62%", text(widget, R.id.widget_average_score));

        // Switching the results screen to relative mode updates the widget. The expected values
        // match each score scaled by its target: Walk 75 × 100 / 80 = 93.75 shows as 93, and Read
        // 50 of 50 shows as 100.
        AbsoluteRelativeSwitchingActivity results = Phone.start(AbsoluteRelativeSwitchingActivity.class, new Intent()).top();
        results.findViewById(R.id.mode_relative).performClick();
        ShadowLooper.idleMainLooper();
        widget = shadowOf(widgets).getViewFor(id);
        assertEquals("100%", text(widget, R.id.widget_best_score));
        assertEquals("93%", text(widget, R.id.widget_worst_score));
    }

    @Test
    public void scoresLeaveOutTasksWithoutRecords() {
        Task[] tasks = {
                new Task("Walk", "?", 1, 80, 3, 1, "1101"),
                new Task("New", "?", 2, 50, 0, 0, ""),
                new Task("Read", "?", 3, 50, 1, 2, "100")};
        // Absolute: Walk 3 of 4 = 75 and Read 1 of 3 = 33. New, with no records, is skipped, so
        // the average is (75 + 33) / 2 = 54.
        Scores absolute = Scores.absoluteFromTaskArray(tasks);
        assertEquals(75, absolute.best);
        assertEquals(33, absolute.worst);
        assertEquals(54, absolute.average);
        // Relative values match 75 × 100 / 80 = 93 and 33 × 100 / 50 = 66, with average (93 + 66)
        // / 2 = 79.
        Scores relative = Scores.fromTaskArray(tasks);
        assertEquals(93, relative.best);
        assertEquals(66, relative.worst);
        assertEquals(79, relative.average);
        // A set whose only task has no records, and an empty array, both give null rather than
        // zero scores.
        assertNull(Scores.absoluteFromTaskArray(new Task[] {tasks[1]}));
        assertNull(Scores.fromTaskArray(new Task[0]));
    }
}
