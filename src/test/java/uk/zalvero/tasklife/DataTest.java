/*
 * Robolectric tests for moving task data in and out of the app: exporting to and importing from a
 * JSON array file on external storage, the storage permission request, linking Dropbox and
 * restoring from it, and the JSON form of a single task. Each test starts with the first-run flag
 * already cleared, so launching goes straight to the task list. Screens are driven through Phone,
 * either from a menu item or by starting an activity directly. Results are checked through the
 * latest toast, the exported file's contents and the rows that TasksDb returns afterwards.
 */
package uk.zalvero.tasklife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import uk.zalvero.tasklife.data.Task;
import uk.zalvero.tasklife.data.TasksDb;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * One task entry in the file format that import and export share: 3 successes plus 1 failure
     * against a 60 percent pass mark, with a four-day history string.
     */
    private static final String WALK =
            "{\"name\":\"Walk\",\"question\":\"Did you walk?\",\"days_of_success\":3,"
            + "\"days_of_failure\":1,\"pass_percentage\":60,\"history\":\"1101\"}";

    private Application app;
    private TasksDb db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the cleared first-run flag is in place before any test
        // launches the app; without it the launch would open the first-run help screen instead of
        // the list.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(TaskList.FIRST_RUN, false).commit();
        // A TasksDb handle on the same application, used to seed tasks before a screen opens and
        // to read back what an import stored.
        db = new TasksDb(app).open();
    }

    /**
     * Reaches the data screen the way a user does, through the task list's menu, so the menu
     * wiring is exercised too.
     */
    private DataActivity openData() {
        Phone phone = Phone.launch();
        shadowOf((Activity) phone.top()).clickMenuItem(R.id.menu_data);
        return phone.open(DataActivity.class);
    }

    /**
     * Creates missing parent folders first, since the external storage directory need not exist
     * yet in a fresh run.
     */
    private static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    @Test
    public void exportWritesEveryTask() throws Exception {
        db.insertTask(new Task("Walk", "Did you walk?", null, 60, 3, 1, "1101"));
        db.insertTask(new Task("Read", "Did you read?", null, 50, 0, 0, ""));
        // Without this grant the export button asks for the permission instead of writing, as
        // storageNeedsThePermissionFirst shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openData().findViewById(R.id.export_button).performClick();

        assertEquals("Exported data to tl-export.json on external storage", ShadowToast.getTextOfLatestToast());
        File f = new File(Environment.getExternalStorageDirectory(), "tl-export.json");
        JSONArray tasks = new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        assertEquals(2, tasks.length());
        // Walk was inserted first yet sits at index 1, so the export lists tasks newest first, the
        // same as the default order of TasksDb.
        JSONObject walk = tasks.getJSONObject(1);
        assertEquals("Walk", walk.getString("name"));
        assertEquals("Did you walk?", walk.getString("question"));
        assertEquals(3, walk.getInt("days_of_success"));
        assertEquals(1, walk.getInt("days_of_failure"));
        assertEquals(60, walk.getInt("pass_percentage"));
        assertEquals("1101", walk.getString("history"));
    }

    @Test
    public void importAddsTheTasksOfEitherFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both files sit in the external storage root; the second holds the same entry renamed to
        // Run, so each import can be told apart by task name.
        write(new File(Environment.getExternalStorageDirectory(), "tl-export.json"), "[" + WALK + "]");
        write(new File(Environment.getExternalStorageDirectory(), "hs-export.json"),
                "[" + WALK.replace("Walk", "Run") + "]");
        DataActivity data = openData();
        data.findViewById(R.id.import_button).performClick();
        assertEquals("Imported data succesfully from tl-export.json on external storage",
                ShadowToast.getTextOfLatestToast());
        data.findViewById(R.id.import_from_hs_button).performClick();

        // Each button read its own file and added one task; the newest, Run from the second file,
        // comes first.
        Task[] tasks = db.fetchAllTaskObjects();
        assertEquals(2, tasks.length);
        assertEquals("Run", tasks[0].name);
        assertEquals("Walk", tasks[1].name);
        assertEquals("1101", tasks[1].history);
        assertEquals(3, tasks[1].success);
        assertEquals(60, tasks[1].passPercentage);
    }

    @Test
    public void badOrMissingFileAddsNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DataActivity data = openData();
        // No file exists yet, so the import reports an IO error rather than a parsing one.
        data.findViewById(R.id.import_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("IO Error: "));

        // A bare object instead of an array is valid JSON but not the expected list, so it fails
        // at parsing and adds no task.
        write(new File(Environment.getExternalStorageDirectory(), "tl-export.json"), WALK);
        data.findViewById(R.id.import_button).performClick();
        // Lets queued main-thread work run before the latest toast is read.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Parsing Error: "));
        assertEquals(0, db.fetchAllTaskObjects().length);

        // An entry without its counts is left out; the others come in.
        write(new File(Environment.getExternalStorageDirectory(), "tl-export.json"),
                "[{\"name\":\"Run\",\"question\":\"Did you run?\"}," + WALK + "]");
        data.findViewById(R.id.import_button).performClick();
        assertEquals("Walk", db.fetchAllTaskObjects()[0].name);
        assertEquals(1, db.fetchAllTaskObjects().length);
    }

    @Test
    public void storageNeedsThePermissionFirst() {
        DataActivity data = openData();
        data.findViewById(R.id.export_button).performClick();
        // The export with no grant only asks for the permission, so no file appears.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(data).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "tl-export.json").exists());

        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 is fed straight back, since no permission dialog is shown to answer; a
        // denial and then a grant each put their own message on screen.
        data.onRequestPermissionsResult(1, permission, new int[] {PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.texts(data).contains(
                "Permission not granted. You will be unable to export or import data."));
        data.onRequestPermissionsResult(1, permission, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.texts(data).contains("Permission granted. You can now export or import data."));
    }

    /** Confirms the restore and waits for its background task to finish the screen. */
    private static void restore(DropboxActivity dropbox) throws InterruptedException {
        // The restore asks for confirmation first and then finishes the screen from a background
        // task, so the test polls until the screen is finishing before reading its toast.
        dropbox.findViewById(R.id.restore_button).performClick();
        Phone.confirm();
        Screens.waitFor(dropbox::isFinishing);
        assertTrue(dropbox.isFinishing());
    }

    @Test
    public void dropboxLinksThenRestores() throws Exception {
        // Starts the Dropbox screen directly with an empty intent, not through the task list.
        Phone phone = Phone.start(DropboxActivity.class, new Intent());
        DropboxActivity dropbox = phone.top();
        assertTrue(Screens.texts(dropbox).contains("Dropbox not connected"));
        assertFalse(dropbox.findViewById(R.id.restore_button).isEnabled());
        dropbox.findViewById(R.id.dbx_button).performClick();
        // Opening the link screen and coming straight back is enough for the screen to count
        // Dropbox as linked, which swaps which of the two buttons is enabled.
        phone.open(com.dropbox.sync.android.DbxLinkActivity.class);
        phone.back();
        assertEquals("Linked to Dropbox", ShadowToast.getTextOfLatestToast());
        assertTrue(dropbox.findViewById(R.id.restore_button).isEnabled());
        assertFalse(dropbox.findViewById(R.id.dbx_button).isEnabled());

        // The restore reads its backup from this path under the app's files directory.
        write(new File(app.getFilesDir(), "dropbox/tl-export.json"), "[" + WALK + "]");
        restore(dropbox);
        assertEquals("Import successful", ShadowToast.getTextOfLatestToast());
        assertEquals("1101", db.fetchAllTaskObjects()[0].history);
    }

    @Test
    public void linkedDropboxWithoutBackupFails() throws Exception {
        // Any stored last-backup time makes the screen show the last-backup line checked below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(TaskList.LAST_BACKUP, 1700000000000L).commit();
        Phone phone = Phone.start(DropboxActivity.class, new Intent());
        phone.top().findViewById(R.id.dbx_button).performClick();
        phone.open(com.dropbox.sync.android.DbxLinkActivity.class);
        phone.back();

        // A second, fresh Dropbox screen still sees the link made through the first, so the link
        // outlives the screen that made it.
        DropboxActivity dropbox = Phone.start(DropboxActivity.class, new Intent()).top();
        assertTrue(dropbox.findViewById(R.id.restore_button).isEnabled());
        assertTrue(Screens.texts(dropbox).toString().contains("Last backup on this device: "));
        // No backup file exists yet, so the restore fails.
        restore(dropbox);
        assertEquals("Import failed", ShadowToast.getTextOfLatestToast());

        // A bare object instead of an array fails the restore as well.
        write(new File(app.getFilesDir(), "dropbox/tl-export.json"), WALK);
        restore(Phone.start(DropboxActivity.class, new Intent()).top());
        assertEquals("Import failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taskJsonDefaultsAndRequiredFields() throws Exception {
        // Omitted pass_percentage and history fall back to 50 and an empty string; total is
        // successes plus failures, here 1 + 2 = 3.
        Task t = Task.fromJSON(new JSONObject(
                "{\"name\":\"Walk\",\"question\":\"Did you?\",\"days_of_success\":1,\"days_of_failure\":2}"));
        assertEquals(50, t.passPercentage);
        assertEquals("", t.history);
        assertEquals(3, t.total());
        // days_of_failure is required: without it fromJSON returns null instead of a task.
        assertNull(Task.fromJSON(new JSONObject("{\"name\":\"Walk\",\"question\":\"Did you?\",\"days_of_success\":1}")));

        // A round trip through toJSON and back through fromJSON keeps every field of WALK.
        Task back = Task.fromJSON(Task.fromJSON(new JSONObject(WALK)).toJSON());
        assertEquals("Walk", back.name);
        assertEquals(60, back.passPercentage);
        assertEquals("1101", back.history);
        assertEquals(1, back.failure);
    }
}
