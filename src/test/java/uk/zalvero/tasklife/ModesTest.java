/*
 * Robolectric tests for how scoring modes, list orderings and relative results change what the
 * task list and task screens show. Modes and orderings live in SharedPreferences under keys of
 * ModeChoiceActivity and TasksDb, set either through their setting screens or written straight
 * into the preferences before launch. Tasks are seeded through a TasksDb handle, and most
 * assertions trace a history string, oldest day first, into the score, percentage or chart data it
 * must produce. The last test checks Task's windowed copy directly.
 */
package uk.zalvero.tasklife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.zalvero.tasklife.Screens.row;
import static uk.zalvero.tasklife.Screens.tap;
import static uk.zalvero.tasklife.Screens.text;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import uk.zalvero.tasklife.data.Task;
import uk.zalvero.tasklife.data.TaskDateAdapter;
import uk.zalvero.tasklife.data.TasksDb;
import uk.zalvero.tasklife.graphics.HistogramView;
import uk.zalvero.tasklife.graphics.ProportionVersusTargetView;
import uk.zalvero.tasklife.graphics.SparkLine;

@RunWith(RobolectricTestRunner.class)
public class ModesTest {

    private TasksDb db;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean(TaskList.FIRST_RUN, false).commit();
        db = new TasksDb(RuntimeEnvironment.getApplication()).open();
    }

    private long add(String name, int target, int success, int failure, String history) {
        // Inserts a task whose question is built from its name, with target as the pass percentage
        // and the given counts and history.
        return db.insertTask(new Task(name, "Did you " + name + "?", null, target, success, failure, history));
    }

    @Test
    public void chosenModeAppliesToTheListAtOnce() {
        // Twenty days, eight misses then twelve successes; in the standard mode the row shows the
        // stored 12 of 20.
        add("Walk", 50, 12, 8, "00000000111111111111");
        Phone phone = Phone.launch();
        assertEquals("12/20", text(row(phone.top(), 0), R.id.task_score));
        shadowOf((Activity) phone.top()).clickMenuItem(R.id.menu_mode);
        ModeChoiceActivity modes = phone.open(ModeChoiceActivity.class);
        ((Spinner) modes.findViewById(R.id.window_spinner)).setSelection(1);
        // Spinner position 1 is the 14-day window, as the toast confirms; the last 14 days hold 2
        // misses and 12 successes, so the row becomes 12/14.
        modes.findViewById(R.id.mode__windowed_button).performClick();
        assertEquals("Set to Windowed Mode with a window size of 14 days.", ShadowToast.getTextOfLatestToast());

        // Returning to the list, without a relaunch, must already show the new score.
        TaskList list = phone.back();

        assertEquals("12/14", text(row(list, 0), R.id.task_score));
        // In windowed mode, tapping a row opens the windowed detail screen.
        tap(phone.top(), 0);
        phone.open(WindowedTaskView.class);
    }

    @Test
    public void eachModeButtonStoresItsMode() {
        ModeChoiceActivity modes = Phone.start(ModeChoiceActivity.class, new Intent()).top();
        modes.findViewById(R.id.mode__holiday_button).performClick();
        assertEquals(ModeChoiceActivity.HOLIDAY, prefs.getInt(ModeChoiceActivity.KEY_MODE, -1));

        // An old last-recorded date is stored so the test can see the alternative weekly mode
        // overwrite it.
        prefs.edit().putString(TaskList.LAST_RECORDED, "2020-01-01").commit();
        modes = Phone.start(ModeChoiceActivity.class, new Intent()).top();
        ((Spinner) modes.findViewById(R.id.day_spinner)).setSelection(1);
        // Day spinner position 1 stores start of week 1, reported as Tuesday, and rewrites
        // LAST_RECORDED to yesterday's date in TaskDateAdapter's SQL form.
        modes.findViewById(R.id.mode__weeklyalt_button).performClick();
        assertEquals(ModeChoiceActivity.ALT_WEEKLY, prefs.getInt(ModeChoiceActivity.KEY_MODE, -1));
        assertEquals(1, prefs.getInt(ModeChoiceActivity.KEY_START_OF_WEEK, -1));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("set as Tuesday."));
        TaskDateAdapter yesterday = new TaskDateAdapter();
        yesterday.decrementDate();
        assertEquals(yesterday.getSqlString(), prefs.getString(TaskList.LAST_RECORDED, null));

        modes = Phone.start(ModeChoiceActivity.class, new Intent()).top();
        modes.findViewById(R.id.mode_standard_button).performClick();
        assertEquals(ModeChoiceActivity.DEFAULT, prefs.getInt(ModeChoiceActivity.KEY_MODE, -1));
        // The standard button also finishes the screen with RESULT_OK for its caller.
        assertTrue(modes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(modes).getResultCode());
    }

    @Test
    public void windowedViewCountsTheLastWindow() {
        // Of 10 days, the last 7 are 1100111: 5 successes, so 5/7, which truncates to 71 percent
        // against a 50 percent target.
        add("Walk", 50, 8, 2, "1111100111");
        prefs.edit().putInt(ModeChoiceActivity.KEY_MODE, ModeChoiceActivity.WINDOWED).commit();
        Phone phone = Phone.launch();
        assertEquals("5/7", text(row(phone.top(), 0), R.id.task_score));
        tap(phone.top(), 0);
        WindowedTaskView view = phone.open(WindowedTaskView.class);
        assertTrue(Screens.texts(view).containsAll(Arrays.asList("Last 7 days.", "71%", "5/7", "Target: 50%")));
        // The chart gets the running percentage over those 7 days, each truncated: 1/1 = 100, 2/2
        // = 100, 2/3 = 66, 2/4 = 50, 3/5 = 60, 4/6 = 66, 5/7 = 71.
        assertArrayEquals(new int[] {100, 100, 66, 50, 60, 66, 71},
                (int[]) ReflectionHelpers.getField(view.findViewById(R.id.task_stats_view), "history"));
        // The all-stats button leaves the window for the full task view.
        view.findViewById(R.id.all_stats_button).performClick();
        assertEquals(TaskViewActivity.class.getName(), phone.started().intent.getComponent().getClassName());
    }

    @Test
    public void weeklyViewTotalsEachWeek() {
        add("Walk", 50, 8, 2, "1111100111");
        // The week began two days ago.
        int today = new TaskDateAdapter().getDay();
        prefs.edit().putInt(ModeChoiceActivity.KEY_MODE, ModeChoiceActivity.ALT_WEEKLY)
                .putInt(ModeChoiceActivity.KEY_START_OF_WEEK, (today + 4) % 7).commit();
        Phone phone = Phone.launch();
        // The current week holds the last two days of history, both successes, so the row shows
        // 2/2.
        assertEquals("2/2", text(row(phone.top(), 0), R.id.task_score));
        tap(phone.top(), 0);
        WeeklyAltTaskView view = phone.open(WeeklyAltTaskView.class);
        assertEquals("2", text(view.getWindow().getDecorView(), R.id.total_this_week));
        HistogramView histogram = view.findViewById(R.id.histogram_view);
        // Bars run oldest first: the leftover first day (1), the seven days before this week,
        // 1111001 with 5 successes, and then this week's 2.
        assertArrayEquals(new int[] {1, 5, 2}, (int[]) ReflectionHelpers.getField(histogram, "values"));
    }

    @Test
    public void shortHistoryForwardsToTheFullView() {
        // With only three days of history the weekly screen finishes at once and opens the full
        // task view instead.
        add("Walk", 50, 2, 1, "101");
        prefs.edit().putInt(ModeChoiceActivity.KEY_MODE, ModeChoiceActivity.ALT_WEEKLY).commit();
        Phone phone = Phone.launch();
        tap(phone.top(), 0);
        WeeklyAltTaskView view = phone.open(WeeklyAltTaskView.class);
        assertTrue(view.isFinishing());
        phone.open(TaskViewActivity.class);
    }

    @Test
    public void orderingResortsTheList() {
        add("Walk", 50, 0, 0, "");
        add("Amble", 90, 0, 0, "");
        add("Read", 70, 0, 0, "");
        Phone phone = Phone.launch();
        shadowOf((Activity) phone.top()).clickMenuItem(R.id.menu_ordering);
        // The alphabetical order chosen here is already in effect when the list comes back to the
        // front.
        phone.open(OrderingActivity.class).findViewById(R.id.order_alpha).performClick();
        TaskList list = phone.back();
        assertEquals("Amble", text(row(list, 0), R.id.task_name));
        assertEquals("Walk", text(row(list, 2), R.id.task_name));
    }

    @Test
    public void eachOrdering() {
        add("Walk", 50, 0, 0, "");
        add("Amble", 90, 0, 0, "");
        add("Read", 70, 0, 0, "");
        // Inserted as Walk, Amble, Read: the default lists newest first and reverse lists
        // insertion order, while frequency here gives the same order as the targets from highest,
        // 90, 70, 50.
        assertEquals("[Read, Amble, Walk]", names(TasksDb.ORDER_DEFAULT));
        assertEquals("[Walk, Amble, Read]", names(TasksDb.ORDER_REVERSE));
        assertEquals("[Amble, Read, Walk]", names(TasksDb.ORDER_ALPHABETICAL));
        assertEquals("[Amble, Read, Walk]", names(TasksDb.ORDER_FREQUENCY));
    }

    private String names(int order) {
        // fetchAllTaskObjects follows the order stored under KEY_ORDER, so each call reflects the
        // value just committed.
        prefs.edit().putInt(TasksDb.KEY_ORDER, order).commit();
        StringBuilder out = new StringBuilder();
        // Joins the names with commas to match a list's printed form.
        for (Task t : db.fetchAllTaskObjects()) out.append(out.length() == 0 ? "" : ", ").append(t.name);
        return "[" + out + "]";
    }

    @Test
    public void relativeResultsApplyToTheListAtOnce() {
        // 6 of 10 is 60 percent in absolute terms; relative to the 80 percent target it shows 60 /
        // 80 = 75 percent.
        add("Walk", 80, 6, 4, "");
        Phone phone = Phone.launch();
        assertEquals("60%", text(row(phone.top(), 0), R.id.task_percentage));
        shadowOf((Activity) phone.top()).clickMenuItem(R.id.menu_settings);
        phone.open(AbsoluteRelativeSwitchingActivity.class).findViewById(R.id.mode_relative).performClick();
        TaskList list = phone.back();
        assertEquals("75%", text(row(list, 0), R.id.task_percentage));
    }

    @Test
    public void overviewShowsHistoriesAndStatuses() {
        // Read, at 1 of 2 = 50 percent, falls short of its 80 percent target; Walk, at 3 of 4 = 75
        // percent, passes its 50; New has a single day.
        add("Walk", 50, 3, 1, "1101");
        add("Read", 80, 1, 1, "10");
        add("New", 50, 1, 0, "1");
        Phone phone = Phone.launch();
        phone.top().findViewById(R.id.overview_button).performClick();
        OverviewActivity overview = phone.open(OverviewActivity.class);
        ViewPager pager = overview.findViewById(R.id.viewPager);
        assertEquals("Histories", pager.getAdapter().getPageTitle(0));
        assertEquals("Statuses", pager.getAdapter().getPageTitle(1));

        List<SparkLine> lines = Screens.all(overview, SparkLine.class);
        // Only two spark lines: the one-day task is left out, as the name check below also
        // confirms.
        assertEquals(2, lines.size());
        // Newest first: Read, then Walk.
        Integer[] walk = ReflectionHelpers.getField(lines.get(1), "data");
        // Each line spans 28 days; Walk's four days fill the last slots with running percentages
        // 100, 100, 66 (2/3) and 75 (3/4), and the slot before its history is null.
        assertEquals(28, walk.length);
        assertEquals(Arrays.asList(null, 100, 100, 66, 75), Arrays.asList(walk).subList(23, 28));
        List<ProportionVersusTargetView> bars = Screens.all(overview, ProportionVersusTargetView.class);
        // Bars follow the same newest-first order: Read's bar takes the bad colour and Walk's the
        // success colour.
        assertEquals(overview.getResources().getColor(R.color.theme_bad),
                (int) ReflectionHelpers.getField(bars.get(0), "mainColor"));
        assertEquals(overview.getResources().getColor(R.color.theme_success),
                (int) ReflectionHelpers.getField(bars.get(1), "mainColor"));
        List<String> names = Screens.texts(overview);
        assertTrue(names.containsAll(Arrays.asList("Walk", "Read")));
        assertTrue(!names.contains("New"));
    }

    @Test
    public void windowedVersionKeepsTheLastDays() {
        Task t = new Task("Walk", "Did you?", 1, 50, 8, 2, "1111100111");
        Task week = t.toWindowedVersion(7);
        // A window of 7 keeps the last seven days, 1100111, and recounts 5 successes and 2
        // failures from them.
        assertEquals("1100111", week.history);
        assertEquals(5, week.success);
        assertEquals(2, week.failure);
        // A window longer than the history keeps all 10 days and the original 8 of 10.
        Task all = t.toWindowedVersion(30);
        assertEquals(8, all.success);
        assertEquals(10, all.total());
    }
}
