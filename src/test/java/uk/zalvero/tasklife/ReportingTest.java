/*
 * Robolectric tests of catching up on days of progress that were not recorded. Each test seeds
 * tasks through TasksDb and sets TaskList.LAST_RECORDED to a day some days back. It then launches,
 * answers the ReportProgress screen, and checks each task's history string and counts and where
 * LAST_RECORDED moves. Further tests cover the modes stored under ModeChoiceActivity.KEY_MODE, the
 * "so far today" store, the week report, jumping to today, TaskDateAdapter arithmetic and
 * TaskList.isUpToDate. Expected dates are built with day() from today's date, so the tests hold
 * whatever day they run on.
 */
package uk.zalvero.tasklife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.zalvero.tasklife.Screens.row;
import static uk.zalvero.tasklife.Screens.text;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.zalvero.tasklife.data.Task;
import uk.zalvero.tasklife.data.TaskDateAdapter;
import uk.zalvero.tasklife.data.TasksDb;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    private TasksDb db;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean(TaskList.FIRST_RUN, false).commit();
        db = new TasksDb(RuntimeEnvironment.getApplication()).open();
    }

    /**
     * Inserts a task with target 50 and the given counts and history, returning its row id. The
     * question is always "Did you <name>?", which the first test reads back.
     */
    private long add(String name, int success, int failure, String history) {
        return db.insertTask(new Task(name, "Did you " + name + "?", null, 50, success, failure, history));
    }

    /** The day daysAgo days before today. */
    private static TaskDateAdapter day(int daysAgo) {
        // Starts at today and steps back one day per loop, so day(0) is today and day(1) is
        // yesterday.
        TaskDateAdapter d = new TaskDateAdapter();
        for (int i = 0; i < daysAgo; i++) d.decrementDate();
        return d;
    }

    private void lastRecorded(int daysAgo) {
        // Stored as the SQL date string, the same form the asserts compare LAST_RECORDED against.
        prefs.edit().putString(TaskList.LAST_RECORDED, day(daysAgo).getSqlString()).commit();
    }

    private static CheckBox box(Activity report, int i) {
        // The i-th child of question_ll. When several tasks are reported together, that layout
        // holds one checkbox per task.
        return (CheckBox) ((LinearLayout) report.findViewById(R.id.question_ll)).getChildAt(i);
    }

    @Test
    public void behindOnStartAsksForEachMissedDay() {
        long walk = add("Walk", 0, 0, "");
        // Three days back leaves two days unrecorded, day(2) and day(1). Today is not asked.
        lastRecorded(3);
        Phone phone = Phone.launch();

        ReportProgress report = phone.open(ReportProgress.class);
        assertEquals("Did you Walk?", text(report.getWindow().getDecorView(), R.id.question_text));
        // With a single task the screen asks a yes/no question for one date, starting with the
        // oldest missing day.
        assertEquals("On " + day(2).prettyPrintDate() + "...",
                text(report.getWindow().getDecorView(), R.id.date_text));
        report.findViewById(R.id.report_yes_button).performClick();
        // Yes returns RESULT_OK and moves LAST_RECORDED forward by exactly one day.
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        assertEquals(day(2).getSqlString(), prefs.getString(TaskList.LAST_RECORDED, null));

        // Still a day behind: the list asks again, for yesterday.
        phone.back();
        report = phone.open(ReportProgress.class);
        assertEquals("On " + day(1).prettyPrintDate() + "...",
                text(report.getWindow().getDecorView(), R.id.date_text));
        // No for yesterday makes the history "10", a success then a failure, and the row then
        // shows 1 of 2.
        report.findViewById(R.id.report_no_button).performClick();
        TaskList list = phone.back();

        Task t = db.fetchTaskObject(walk);
        assertEquals("10", t.history);
        assertEquals(1, t.failure);
        assertEquals(day(1).getSqlString(), prefs.getString(TaskList.LAST_RECORDED, null));
        assertEquals("1/2", text(row(list, 0), R.id.task_score));
    }

    @Test
    public void severalTasksRecordTickedAndUnticked() {
        long walk = add("Walk", 1, 0, "1");
        long read = add("Read", 1, 0, "1");
        // One missing day, yesterday, is answered for both tasks at once with checkboxes.
        lastRecorded(2);
        Phone phone = Phone.launch();
        ReportProgress report = phone.open(ReportProgress.class);
        // Read was inserted second yet comes first, the same newest-first order the task list
        // uses.
        assertEquals("Did you Read?", box(report, 0).getText().toString());
        assertEquals("Did you Walk?", box(report, 1).getText().toString());
        box(report, 0).setChecked(true);
        report.findViewById(R.id.report_button).performClick();

        // Only the ticked box records a success. The unticked Walk gains a "0" and a failure.
        assertEquals("11", db.fetchTaskObject(read).history);
        assertEquals("10", db.fetchTaskObject(walk).history);
        assertEquals(1, db.fetchTaskObject(walk).failure);
        assertEquals(day(1).getSqlString(), prefs.getString(TaskList.LAST_RECORDED, null));
    }

    @Test
    public void weeklyModeRecordsFailuresBeforeAnySuccess() {
        long walk = add("Walk", 0, 0, "");
        // In ALT_WEEKLY mode a task with no successes still records its failure. TasksTest shows
        // that the default mode drops such a failure.
        prefs.edit().putInt(ModeChoiceActivity.KEY_MODE, ModeChoiceActivity.ALT_WEEKLY).commit();
        lastRecorded(2);
        Phone.launch().open(ReportProgress.class).findViewById(R.id.report_no_button).performClick();
        assertEquals("0", db.fetchTaskObject(walk).history);

        add("Read", 0, 0, "");
        // Moved back to two days ago so one more day is asked. With two tasks the checkbox form
        // appears.
        lastRecorded(2);
        ReportProgress report = Phone.launch().open(ReportProgress.class);
        // Only box 0, Read, is ticked, so Walk gets a second failure and its history becomes "00".
        box(report, 0).setChecked(true);
        report.findViewById(R.id.report_button).performClick();

        assertEquals("00", db.fetchTaskObject(walk).history);
        assertEquals(2, db.fetchTaskObject(walk).failure);
    }

    @Test
    public void todaySoFarIsStoredForLater() {
        long walk = add("Walk", 1, 0, "1");
        add("Read", 1, 0, "1");
        // Yesterday is recorded, so the list is up to date and the report button opens the screen
        // for today.
        lastRecorded(1);
        Phone phone = Phone.launch();
        phone.top().findViewById(R.id.report_button).performClick();
        ReportProgress report = phone.open(ReportProgress.class);
        TextView store = report.findViewById(R.id.report_button);
        // In this form the main button reads Store, the title and advice text change, and the date
        // line is hidden.
        assertEquals("Store", store.getText().toString());
        assertEquals("So Far Today", report.getTitle().toString());
        assertEquals(report.getString(R.string.report_advice_text_alt),
                text(report.getWindow().getDecorView(), R.id.report_advice_text));
        assertEquals(View.GONE, report.findViewById(R.id.date_text).getVisibility());
        // Box 1 is Walk, the older task.
        box(report, 1).setChecked(true);
        store.performClick();
        // Storing closes the screen but writes no history and leaves LAST_RECORDED on yesterday.
        assertTrue(report.isFinishing());
        assertEquals("1", db.fetchTaskObject(walk).history);
        assertEquals(day(1).getSqlString(), prefs.getString(TaskList.LAST_RECORDED, null));

        phone.back().findViewById(R.id.report_button).performClick();
        report = phone.open(ReportProgress.class);
        // Reopening today's screen restores the ticks stored before.
        assertFalse(box(report, 0).isChecked());
        assertTrue(box(report, 1).isChecked());

        // One task has no ticks to store: answering about today records nothing.
        db.deleteTask(walk);
        // Started directly with an empty intent and only Read left, the screen shows the yes/no
        // form.
        report = Phone.start(ReportProgress.class, new Intent()).top();
        report.findViewById(R.id.report_yes_button).performClick();
        assertEquals("1", db.fetchAllTaskObjects()[0].history);
        assertEquals(day(1).getSqlString(), prefs.getString(TaskList.LAST_RECORDED, null));
    }

    @Test
    public void holidayModeRefusesToRecord() {
        long walk = add("Walk", 1, 0, "1");
        add("Read", 1, 0, "1");
        prefs.edit().putInt(ModeChoiceActivity.KEY_MODE, ModeChoiceActivity.HOLIDAY).commit();
        // Five days behind, which in the other modes would lead to a report.
        lastRecorded(5);
        Phone phone = Phone.launch();
        phone.top().findViewById(R.id.report_button).performClick();
        ReportProgress report = phone.open(ReportProgress.class);

        // Holiday mode refuses to record: it shows a toast, finishes with RESULT_CANCELED and
        // leaves the history untouched.
        assertEquals("On holiday so can't report progress", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(report).getResultCode());
        assertEquals("1", db.fetchTaskObject(walk).history);
    }

    @Test
    public void endOfTheWeekOffersAWeekReport() {
        long walk = add("Walk", 3, 1, "1101");
        long read = add("Read", 2, 0, "11");
        // Weekly mode, with the week start set to yesterday's getDay() value.
        prefs.edit().putInt(ModeChoiceActivity.KEY_MODE, ModeChoiceActivity.WEEKLY)
                .putInt(ModeChoiceActivity.KEY_START_OF_WEEK, day(1).getDay()).commit();
        lastRecorded(2);
        Phone phone = Phone.launch();
        ReportProgress report = phone.open(ReportProgress.class);
        // Submitting with nothing ticked records yesterday. The week report then opens, with one
        // list row per task.
        report.findViewById(R.id.report_button).performClick();

        ReportWeekActivity week = phone.open(ReportWeekActivity.class);
        assertEquals(2, ((ListView) week.findViewById(R.id.list_view)).getAdapter().getCount());
        // Reset sets every task's total back to zero.
        week.findViewById(R.id.reset_button).performClick();
        assertEquals(0, db.fetchTaskObject(walk).total());
        assertEquals(0, db.fetchTaskObject(read).total());

        // Gym takes the row id after Read, so read + 1 addresses it. Continue closes the screen
        // and leaves Gym's 1 + 1 = 2 records as they were.
        add("Gym", 1, 1, "10");
        week = Phone.start(ReportWeekActivity.class, new Intent()).top();
        week.findViewById(R.id.continue_button).performClick();
        assertTrue(week.isFinishing());
        assertEquals(2, db.fetchTaskObject(read + 1).total());
    }

    @Test
    public void reportButtonWithNothingToRecord() {
        Phone phone = Phone.launch();
        phone.top().findViewById(R.id.report_button).performClick();
        // With no tasks the report button only shows a toast.
        assertEquals("No tasks added yet", ShadowToast.getTextOfLatestToast());

        add("Walk", 0, 0, "");
        // A fresh launch with one task and no LAST_RECORDED counts as up to date, as the last test
        // shows.
        phone = Phone.launch();
        phone.top().findViewById(R.id.report_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Already up to date."));
    }

    @Test
    public void jumpToTodayAllowsAddingAgain() {
        add("Walk", 0, 0, "");
        lastRecorded(4);
        Phone phone = Phone.launch();
        // Four days behind, the launch opens a report, which is taken here and left unanswered.
        phone.started(); // the report it opened, left unanswered
        TaskList list = phone.top();
        list.findViewById(R.id.add_task_button).performClick();
        // Adding a task is refused while days are unrecorded.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You must record progress"));

        shadowOf(list).clickMenuItem(R.id.menu_jump);
        // Confirming the jump sets LAST_RECORDED to yesterday, after which the add button opens
        // the editor.
        Phone.confirm();
        assertEquals(day(1).getSqlString(), prefs.getString(TaskList.LAST_RECORDED, null));
        list.findViewById(R.id.add_task_button).performClick();
        phone.open(EditTask.class);
    }

    @Test
    public void datesStepAcrossMonthAndYearEnds() {
        // incrementDay rolls 31 January to 1 February, and 31 December to 1 January of the next
        // year.
        TaskDateAdapter d = new TaskDateAdapter("2026-01-31");
        d.incrementDay();
        assertEquals("2026-02-01", d.getSqlString());
        TaskDateAdapter newYear = new TaskDateAdapter("2026-12-31");
        newYear.incrementDay();
        assertEquals("2027-01-01", newYear.getSqlString());
        // The comparison works across years and is true for equal dates.
        assertTrue(d.isLessThanOrEqualTo(newYear));
        assertFalse(newYear.isLessThanOrEqualTo(d));
        assertTrue(d.isLessThanOrEqualTo(new TaskDateAdapter("2026-02-01")));
    }

    @Test
    public void upToDateUntilADayIsMissed() {
        add("Walk", 0, 0, "");
        TaskList list = Phone.launch().top();
        // The list is already started, and isUpToDate is called after each preference change to
        // see that change.
        lastRecorded(1);
        // Recorded up to yesterday is up to date. Recorded up to two days ago is not, unless
        // holiday mode is on.
        assertTrue(list.isUpToDate());
        lastRecorded(2);
        assertFalse(list.isUpToDate());
        prefs.edit().putInt(ModeChoiceActivity.KEY_MODE, ModeChoiceActivity.HOLIDAY).commit();
        assertTrue(list.isUpToDate());
        // With no stored date, isUpToDate returns true and stores yesterday as it does so.
        prefs.edit().remove(TaskList.LAST_RECORDED).commit();
        assertTrue(list.isUpToDate());
        assertEquals(day(1).getSqlString(), prefs.getString(TaskList.LAST_RECORDED, null));
    }
}
