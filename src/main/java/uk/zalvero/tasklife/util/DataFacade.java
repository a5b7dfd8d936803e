/*
 * Tasks move between TasksDb and JSON text. fetchAllTasksAsJSON turns every stored Task into an
 * array entry, and exportToSD writes that array to a file in the external storage root. importFile
 * reads a named file from that root and passes its text to importTasksFromJSONArrayString, which
 * parses it and inserts each task. Imports only add rows through insertTask. Outcomes are reported
 * to the user with toasts.
 */
package uk.zalvero.tasklife.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

import uk.zalvero.tasklife.data.Task;
import uk.zalvero.tasklife.data.TasksDb;

// Deal with app-level data operations:
//      fetch all tasks from DB
//      save all tasks to file as JSON
//      restore from file
public class DataFacade {

    /**
     * The TL file is written by exportToSD and read by importFromSD. The HS file is only read, by
     * importFromHSFromSD.
     */
    private static String TL_FILENAME = "tl-export.json";
    private static String HS_FILENAME = "hs-export.json";

    /**
     * Opens and closes its own database connection, so callers need no open handle.
     */
    public static JSONArray fetchAllTasksAsJSON(Context c) {
        TasksDb db = new TasksDb(c);
        db.open();

        JSONArray jsonTasks = new JSONArray();
        Task[] tasks = db.fetchAllTaskObjects();

        for (int i = 0; i < tasks.length; i++) {
            jsonTasks.put(tasks[i].toJSON());
        }

        db.close();
        return jsonTasks;
    }

    public static boolean importTasksFromJSONArrayString(String contents,
            final Context c) {
        boolean result =  true;
        try {
            // The whole input must be a JSON array of task objects. Any parse error ends the
            // import with a toast and false. An object missing a required field is skipped.
            JSONArray jsonArray = new JSONArray(contents);
            // The text is parsed before the database is opened, so malformed input never opens it.
            int length = jsonArray.length();
            TasksDb db = new TasksDb(c);
            db.open();
            // The finally block closes the database even if getJSONObject fails partway. Tasks
            // inserted before that failure stay, yet the method returns false.
            try {
                Task t;
                for (int i = 0; i < length; i++) {
                    t = Task.fromJSON(jsonArray.getJSONObject(i));
                    if (t != null) db.insertTask(t);
                }
            } finally {
                db.close();
            }
        } catch (final JSONException e) {
            // A Dropbox restore calls this off the main thread, so the toast is shown from the
            // main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(c, "Parsing Error: " +
                                        e.toString(), Toast.LENGTH_LONG).show();
                }
            });
            result = false;
        }
        return result;
    }

    public static void exportToSD(Context c) {
        JSONArray jsonTasks = fetchAllTasksAsJSON(c);

        // try-with-resources closes the writer on both paths. FileWriter replaces any existing
        // file of that name.
        try (FileWriter writer = new FileWriter(new File(
                            Environment.getExternalStorageDirectory(),
                            TL_FILENAME))) {
            writer.write(jsonTasks.toString());
            writer.flush();
            // Shown directly, so this method is expected to run on the main thread.
            Toast.makeText(c, "Exported data to " + TL_FILENAME +
                        " on external storage", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.e("Export history", e.toString());
            Toast.makeText(c, "Problem with export: " + e.toString(),
                                Toast.LENGTH_LONG).show();
        }
    }

    public static void importFile(Context c, String filename) {

        try {
            File f =  new File(
                    Environment.getExternalStorageDirectory(),
                    filename);
            
            // The buffer is sized from the file length, and one read fills it. A missing file
            // raises an IOException and gives the IO Error toast. An empty file gives empty text,
            // which then fails as a parse error.
            byte[] buffer       = new byte[(int) f.length()];
            try (FileInputStream fis = new FileInputStream(f)) {
                fis.read(buffer);
            }

            // Bytes are decoded with the platform default charset.
            String contents = new String(buffer);
            boolean success =
                    importTasksFromJSONArrayString(contents, c);

            // A failure has already been reported by the parsing method's own toast, so only
            // success is announced here.
            if (success) {
                Toast.makeText(c, "Imported data succesfully from " +
                                filename + " on external storage",
                                Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            Toast.makeText(c, "IO Error: " + e.toString(),
                                Toast.LENGTH_LONG).show();
        }
    }

    public static void importFromSD(Context c) {
        importFile(c, TL_FILENAME);
    }

    public static void importFromHSFromSD(Context c) {
        importFile(c, HS_FILENAME);
    }
}
