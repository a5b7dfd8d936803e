/*
 * Robolectric tests of creating, editing, viewing, sharing, resetting and deleting tasks, and of
 * how scores and status colours are shown. Most tests seed rows with the add helper and launch
 * through Phone. They act on list rows with Screens helpers and Phone's context menu and confirm
 * dialog, then check both the rows and what TasksDb holds. The list puts the newest task first, so
 * row positions are the reverse of insertion order. actionBarColour maps the action bar's
 * background back to a colour resource so the view tests can assert a status.
 */
package uk.zalvero.tasklife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.zalvero.tasklife.Screens.row;
import static uk.zalvero.tasklife.Screens.tap;
import static uk.zalvero.tasklife.Screens.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    private TasksDb db;

    @Before
    public void setUp() {
        // Clearing the first-run flag keeps a launch from opening the help screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(TaskList.FIRST_RUN, false).commit();
        db = new TasksDb(RuntimeEnvironment.getApplication()).open();
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.list_view);
    }

    @Test
    public void addTask() {
        Phone phone = Phone.launch();
        phone.top().findViewById(R.id.add_task_button).performClick();
        EditTask edit = phone.open(EditTask.class);
        // The add button opens the editor with ACTION_INSERT, while the edit paths below use
        // ACTION_EDIT.
        assertEquals(Intent.ACTION_INSERT, edit.getIntent().getAction());
        Spinner target = edit.findViewById(R.id.pass_percentage_spinner);
        // Positions follow 5% steps starting from 5%: position 9 is 50%, 13 is 70% and 15 is 80%,
        // as the asserts here and below show.
        assertEquals(9, target.getSelectedItemPosition());
        ((EditText) edit.findViewById(R.id.name_edit_text)).setText("Gym");
        ((EditText) edit.findViewById(R.id.question_edit_text)).setText("Did you go to the gym?");
        target.setSelection(15);
        edit.findViewById(R.id.save_button).performClick();
        assertTrue(edit.isFinishing());

        TaskList list = phone.back();

        // A new task starts with no records, shown as 0/0 and N/A.
        assertEquals(1, list(list).getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Gym", text(row, R.id.task_name));
        assertEquals("Did you go to the gym?", text(row, R.id.task_question));
        assertEquals("N/A", text(row, R.id.task_percentage));
        assertEquals("0/0", text(row, R.id.task_score));
        assertEquals("80%", text(row, R.id.task_target));
    }

    @Test
    public void templateFillsNameAndQuestion() {
        Phone phone = Phone.launch();
        phone.top().findViewById(R.id.add_task_button).performClick();
        EditTask edit = phone.open(EditTask.class);
        edit.findViewById(R.id.template_button).performClick();
        TaskTemplateListActivity templates = phone.open(TaskTemplateListActivity.class);
        // Row 1 of the template list is Walk. Clicking it returns to the editor with both fields
        // filled.
        View walk = row(templates, 1);
        assertEquals("Walk", text(walk, R.id.template_name));
        list(templates).performItemClick(walk, 1, 1);

        edit = phone.back();

        assertEquals("Walk", text(edit.getWindow().getDecorView(), R.id.name_edit_text));
        assertEquals("Did you go for a walk today?",
                text(edit.getWindow().getDecorView(), R.id.question_edit_text));
    }

    @Test
    public void emptyNameOrQuestionIsRefused() {
        Phone phone = Phone.launch();
        phone.top().findViewById(R.id.add_task_button).performClick();
        EditTask edit = phone.open(EditTask.class);
        ((EditText) edit.findViewById(R.id.question_edit_text)).setText("Did you?");
        edit.findViewById(R.id.save_button).performClick();
        assertEquals("Please name your task.", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.name_edit_text)).setText("Name");
        ((EditText) edit.findViewById(R.id.question_edit_text)).setText("");
        edit.findViewById(R.id.save_button).performClick();
        assertEquals("Please add a question for this task.", ShadowToast.getTextOfLatestToast());
        // The editor stays open and nothing is stored.
        assertFalse(edit.isFinishing());
        assertEquals(0, db.fetchAllTaskObjects().length);
    }

    @Test
    public void editChangesOnlyThatTask() {
        // Walk is added first, so it sits at row 1 under Read.
        long walk = add("Walk", 50, 1, 1, "10");
        add("Read", 70, 0, 0, "");
        Phone phone = Phone.launch();
        Phone.contextMenu(list(phone.top()), 1, "Edit");
        EditTask edit = phone.open(EditTask.class);
        assertEquals(Intent.ACTION_EDIT, edit.getIntent().getAction());
        EditText name = edit.findViewById(R.id.name_edit_text);
        assertEquals("Walk", name.getText().toString());
        Spinner target = edit.findViewById(R.id.pass_percentage_spinner);
        assertEquals(9, target.getSelectedItemPosition());
        // Only the name and target change. The score 1/2, the counts and the history are kept.
        name.setText("Long walk");
        target.setSelection(13);
        edit.findViewById(R.id.save_button).performClick();

        TaskList list = phone.back();

        View walked = row(list, 1);
        assertEquals("Long walk", text(walked, R.id.task_name));
        assertEquals("70%", text(walked, R.id.task_target));
        assertEquals("1/2", text(walked, R.id.task_score));
        assertEquals("Read", text(row(list, 0), R.id.task_name));
        // walk + 1 relies on Read taking the next row id. Read's name is unchanged.
        assertEquals("Read", db.fetchTaskObject(walk + 1).name);
    }

    @Test
    public void viewsEditButtonEditsTheTask() {
        long walk = add("Walk", 50, 1, 1, "10");
        Phone phone = Phone.launch();
        tap(phone.top(), 0);
        TaskViewActivity view = phone.open(TaskViewActivity.class);
        // Edit from the view screen closes it and opens the editor for the same task.
        view.findViewById(R.id.edit_item_button).performClick();
        assertTrue(view.isFinishing());
        EditTask edit = phone.open(EditTask.class);
        assertEquals(Intent.ACTION_EDIT, edit.getIntent().getAction());
        ((EditText) edit.findViewById(R.id.question_edit_text)).setText("Did you walk far?");
        edit.findViewById(R.id.save_button).performClick();
        assertEquals("Did you walk far?", db.fetchTaskObject(walk).question);
    }

    @Test
    public void resetAndDeleteAfterConfirming() {
        add("Walk", 50, 1, 1, "10");
        long read = add("Read", 50, 2, 0, "11");
        Phone phone = Phone.launch();
        ListView lv = list(phone.top());

        // Row 0 is Read. Resetting clears its counts and history, and the row shows 0/0.
        Phone.contextMenu(lv, 0, "Reset");
        Phone.confirm();
        Task reset = db.fetchTaskObject(read);
        assertEquals(0, reset.total());
        assertEquals("", reset.history);
        assertEquals("0/0", text(row(phone.top(), 0), R.id.task_score));

        // Row 1 is Walk. After deleting it, only Read is left.
        Phone.contextMenu(lv, 1, "Delete");
        Phone.confirm();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Read", text(row(phone.top(), 0), R.id.task_name));
    }

    @Test
    public void shareProgressFromListAndView() {
        long walk = add("Walk", 50, 2, 1, "101");
        // 2 of 3 records is 66.67%, which appears as 66%. The history holds 3 days.
        String message = "Did you Walk? I've done this 66% of the time over the last 3 days. #TaskLife";
        Phone phone = Phone.launch();
        Phone.contextMenu(list(phone.top()), 0, "Share progress");
        // Sharing from the list and from the view screen produce the same text.
        assertEquals(message, shared(phone.started().intent));

        tap(phone.top(), 0);
        TaskViewActivity view = phone.open(TaskViewActivity.class);
        view.findViewById(R.id.share_item_button).performClick();
        assertEquals(message, shared(phone.started().intent));
    }

    /**
     * Unwraps the chooser intent to the ACTION_SEND intent inside it and returns its text.
     */
    private static String shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void editHistoryTicksMoveTheCounts() {
        long walk = add("Walk", 50, 2, 2, "1001");
        Phone phone = Phone.launch();
        Phone.contextMenu(list(phone.top()), 0, "Edit history");
        EditHistoryActivity edit = phone.open(EditHistoryActivity.class);
        LinearLayout days = edit.findViewById(R.id.days_ll);
        // One checkbox per history character, so four for "1001".
        assertEquals(4, days.getChildCount());
        // Labelled back from the last recorded day, which the start set to yesterday.
        TaskDateAdapter day = new TaskDateAdapter();
        day.decrementDate();
        // Box i shows history character length − 1 − i, so the boxes run newest first. "1001"
        // reads the same in both directions.
        boolean[] ticked = {true, false, false, true};
        for (int i = 0; i < 4; i++) {
            CheckBox box = (CheckBox) days.getChildAt(i);
            assertEquals(day.prettyPrintDate(), box.getText().toString());
            assertEquals(ticked[i], box.isChecked());
            day.decrementDate();
        }
        ((CheckBox) days.getChildAt(0)).setChecked(false);
        ((CheckBox) days.getChildAt(1)).setChecked(true);
        ((CheckBox) days.getChildAt(2)).setChecked(true);
        // After these edits the boxes read off, on, on, on from yesterday back. Reversed into
        // oldest-first order that is "1110", with 3 successes and 1 failure.
        edit.findViewById(R.id.update_button).performClick();

        Task t = db.fetchTaskObject(walk);
        assertEquals("1110", t.history);
        assertEquals(3, t.success);
        assertEquals(1, t.failure);
        assertEquals("3/4", text(row(phone.back(), 0), R.id.task_score));
    }

    @Test
    public void viewTaskAndItsStats() {
        long walk = add("Walk", 50, 3, 1, "1101");
        Phone phone = Phone.launch();
        tap(phone.top(), 0);
        TaskViewActivity view = phone.open(TaskViewActivity.class);
        List<String> texts = Screens.texts(view);
        // 3 of 4 is 75%, at or above the 50% target, so the action bar takes the success colour.
        assertTrue(texts.containsAll(Arrays.asList("Walk", "Target: 50%", "Did you Walk?", "75%", "3/4")));
        assertEquals(R.color.theme_success, actionBarColour(view));

        view.findViewById(R.id.view_week_stats).performClick();
        TaskStatsActivity stats = phone.open(TaskStatsActivity.class);
        texts = Screens.texts(stats);
        assertTrue(texts.containsAll(Arrays.asList("Walk", "Target: 50%", "Current: 75%",
                "Progress over the last week",
                "You haven't used TaskLife for long enough to display the full period requested.")));
        View graph = stats.findViewById(R.id.task_stats_view);
        // The graph's private history holds the running percentage after each day of "1101": 1/1 =
        // 100, 2/2 = 100, 2/3 = 66 and 3/4 = 75.
        assertArrayEquals(new int[] {100, 100, 66, 75}, (int[]) ReflectionHelpers.getField(graph, "history"));
        // Each redraw draws the same outline, not one more on top.
        Path outline = ReflectionHelpers.getField(graph, "perf");
        graph.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // approximate(1f) flattens the private perf Path into a float array that grows with its
        // segments. Equal lengths after two draws mean the second draw added none.
        int points = outline.approximate(1f).length;
        graph.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(points, outline.approximate(1f).length);
    }

    /** The status colour resource whose colour the action bar shows, or 0 for the theme's. */
    static int actionBarColour(Activity a) {
        // Reads the private mBackground of the appcompat action bar container. Anything other than
        // a ColorDrawable means no status colour was applied.
        Drawable bg = ReflectionHelpers.getField(
                a.findViewById(android.support.v7.appcompat.R.id.action_bar_container), "mBackground");
        if (!(bg instanceof ColorDrawable)) return 0;
        int colour = ((ColorDrawable) bg).getColor();
        // Compares resolved colour values. If two of these resources resolved to the same colour,
        // the first in this order would be returned.
        for (int id : new int[] {R.color.theme_success, R.color.theme_fail, R.color.theme_bad}) {
            if (a.getResources().getColor(id) == colour) return id;
        }
        return 0;
    }

    @Test
    public void rowPercentageAndStatusColours() {
        // Pass is 90% against 80, Fail 70% against 75, Bad 60% against 80, and New has no records.
        // Newest first, New is row 0 and Pass is row 3.
        add("Pass", 80, 9, 1, "");
        add("Fail", 75, 7, 3, "");
        add("Bad", 80, 6, 4, "");
        add("New", 80, 0, 0, "");
        TaskList list = Phone.launch().top();
        // Expected swatch colours by row: neutral for no records, then bad, fail and success.
        int[] colours = {R.color.theme_neutral, R.color.theme_bad, R.color.theme_fail, R.color.theme_success};
        for (int i = 0; i < 4; i++) {
            Drawable swatch = row(list, i).findViewById(R.id.task_swatch).getBackground();
            assertEquals(list.getResources().getColor(colours[i]), ((ColorDrawable) swatch).getColor());
        }
        // In absolute mode Bad shows its own 6 of 10, which is 60%.
        assertEquals("60%", text(row(list, 1), R.id.task_percentage));

        // In relative mode a new launch shows Bad as 60 × 100 / 80 = 75%, while New still shows
        // N/A.
        PreferenceManager.getDefaultSharedPreferences(list).edit()
                .putInt(TasksDb.KEY_RESULTS_MODE, TasksDb.MODE_RELATIVE).commit();
        list = Phone.launch().top();
        assertEquals("75%", text(row(list, 1), R.id.task_percentage));
        assertEquals("N/A", text(row(list, 0), R.id.task_percentage));
    }

    @Test
    public void viewColoursTheActionBarByStatus() {
        // 5 of 10: two more successes reach 55 but not 60.
        assertEquals(R.color.theme_fail, viewStatus(55, 5, 5));
        // The same 50% against a 60 target gives bad rather than fail.
        assertEquals(R.color.theme_bad, viewStatus(60, 5, 5));
        // 8 of 10 is 80%, at or above the 70 target, which gives success.
        assertEquals(R.color.theme_success, viewStatus(70, 8, 2));
        // With no records no status colour is applied, so the helper returns 0.
        assertEquals(0, viewStatus(50, 0, 0));
    }

    private int viewStatus(int target, int success, int failure) {
        long id = add("T", target, success, failure, "");
        // The view screen reads the task's row id from the "_id" extra.
        Intent i = new Intent().putExtra("_id", id);
        return actionBarColour(Phone.start(TaskViewActivity.class, i).top());
    }

    @Test
    public void failuresCountOnlyAfterTheFirstSuccess() {
        long id = db.createTask("New", "Did you?", 50);
        // In the default mode a failure before any success is dropped: no count and no history.
        db.reportFailure(id);
        Task t = db.fetchTaskObject(id);
        assertEquals(0, t.failure);
        assertEquals("", t.history);
        db.reportSuccess(id);
        // After the first success, failures count and append "0".
        db.reportFailure(id);
        t = db.fetchTaskObject(id);
        assertEquals(1, t.failure);
        assertEquals("10", t.history);
    }

    private long add(String name, int target, int success, int failure, String history) {
        // Every task gets the question "Did you <name>?", which the view and share tests expect.
        return db.insertTask(new Task(name, "Did you " + name + "?", null, target, success, failure, history));
    }
}
