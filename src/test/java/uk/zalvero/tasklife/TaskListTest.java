/*
 * Robolectric tests of the task list screen at launch. One test starts with empty preferences and
 * no tasks and checks the empty list, the prompt and that the first-run help opens. The other
 * stores two tasks before launch and reads each row's name, score, percentage and target.
 */
package uk.zalvero.tasklife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uk.zalvero.tasklife.Screens.text;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.zalvero.tasklife.data.TasksDb;

@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

    @Test
    public void emptyListPromptsToAddAndFirstRunOpensHelp() {
        Phone phone = Phone.launch();
        // FIRST_RUN is never cleared in this test, unlike the other test classes, so the launch
        // also opens FirstRun.
        TaskList list = phone.top();

        assertEquals(0, ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount());
        assertTrue(Screens.texts(list).contains("You haven't created any Tasks yet."));
        phone.open(FirstRun.class);
    }

    @Test
    public void storedTasksAreListedWithTheirScores() {
        TasksDb db = new TasksDb(RuntimeEnvironment.getApplication()).open();
        // createTask returns the row id. A single reportSuccess makes Walk 1 of 1 (100%), while
        // Read stays 0 of 0, shown as N/A.
        long walk = db.createTask("Walk", "Did you walk?", 50);
        db.createTask("Read", "Did you read?", 80);
        db.reportSuccess(walk);
        db.close();

        TaskList list = Phone.launch().top();

        ListView listView = list.findViewById(R.id.list_view);
        ListAdapter adapter = listView.getAdapter();
        assertEquals(2, adapter.getCount());
        // Newest first.
        View read = adapter.getView(0, null, listView);
        View walked = adapter.getView(1, null, listView);
        assertEquals("Read", text(read, R.id.task_name));
        assertEquals("0/0", text(read, R.id.task_score));
        assertEquals("N/A", text(read, R.id.task_percentage));
        assertEquals("Walk", text(walked, R.id.task_name));
        assertEquals("1/1", text(walked, R.id.task_score));
        assertEquals("100%", text(walked, R.id.task_percentage));
        assertEquals("50%", text(walked, R.id.task_target));
    }
}
