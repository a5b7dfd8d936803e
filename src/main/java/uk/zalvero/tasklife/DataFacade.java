/*
 * Moves tasks between the task database and JSON files in external storage, reporting results and
 * errors with toasts. Export reads every task through TasksDb, turns each into a JSON object and
 * writes the array to one file. Import reads a whole file into a string, parses it as a JSON array
 * and inserts each task that Task.fromJSON accepts.
 */
package uk.zalvero.tasklife;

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

public class DataFacade {

    private static String TL_FILENAME = "tl-export.json";
    private static String HS_FILENAME = "hs-export.json";

    public static JSONArray fetchAllTasksAsJSON(Context context) {
	    TasksDb db = new TasksDb(context);
	    db.open();
	    JSONArray jsonTasks = new JSONArray();

	    Task[] tasks = db.fetchAllTaskObjects();
	    for (int i = 0; i < tasks.length ; i++){
		// toJSON writes no id, so exported records carry no database identity.
		jsonTasks.put(tasks[i].toJSON());
	    }
	    db.close();
	    
	    return jsonTasks;
    }
    
    public static boolean importTasksFromJSONArrayString(String contents, final Context context) {
	try {
	    // Only a malformed array or a non-object element reaches the catch. A missing field makes
	    // fromJSON return null instead, and that entry is skipped.
	    JSONArray jsonArray = new JSONArray(contents);
	    int length = jsonArray.length(); 
	    
	    Task task;
	    TasksDb db = new TasksDb(context);
	    db.open();
	    // The finally block closes the database even when an element fails to parse partway
	    // through; tasks inserted before that element stay in place.
	    try {
		for (int i = 0; i < length ; i++){
		    task = Task.fromJSON(jsonArray.getJSONObject(i));
		    if (task != null) db.insertTask(task);
		}
	    } finally {
		db.close();
	    }
	    
	    return true;
	    
	} catch (final JSONException e1) {
	    // Called off the main thread, a toast can only be shown through the main looper.
	    new Handler(Looper.getMainLooper()).post(new Runnable() {
		public void run() {
		    Toast.makeText(context, "Parsing Error: " + e1.toString(), Toast.LENGTH_LONG).show();
		}
	    });
	}
	
	// Reached only after a parse error, once the error toast has been posted.
	return false;
	
    }
    
    public static void exportToSD(Context context){
	JSONArray jsonTasks = fetchAllTasksAsJSON(context);

        // note to self, need the file permissions in the manifest.
        try (FileWriter out = new FileWriter(new File(Environment.getExternalStorageDirectory(), TL_FILENAME))) {
            out.write(jsonTasks.toString());
            out.flush();
            Toast.makeText(context, "Exported data to "+TL_FILENAME+" on external storage", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.e("Export history", e.toString());
            Toast.makeText(context, "Problem with export: " + e.toString(), Toast.LENGTH_LONG).show();
        }

	
    }

    public static void importFile(Context context, String filename) {
	File sdcard = Environment.getExternalStorageDirectory(); 

	//Get the text file
	File file = new File(sdcard,filename); 

	//Read text from file
	try {
	    // The buffer is sized from the file length. A missing file gives a length of 0 here, and
	    // the FileInputStream constructor then throws, which the catch below reports.
	    byte[] buffer = new byte[(int) file.length()]; 
	    try (FileInputStream fis = new FileInputStream(file)) {
		fis.read(buffer);
	    }

	    // Decoded with the platform default charset.
	    String contents = new String(buffer);

	    if (importTasksFromJSONArrayString(contents, context)){
		Toast.makeText(context, "Imported data succesfully from "+filename+" on external storage", Toast.LENGTH_LONG).show();
	    }


	} catch (IOException e) {
	    Toast.makeText(context, "IO Error: " + e.toString(), Toast.LENGTH_LONG).show();
	}
    }
    
    public static void importFromSD(Context context) {
	importFile(context, TL_FILENAME);
    }
    
    /**
     * Reads the second file name but parses it with the same task JSON format as importFromSD.
     */
    public static void importFromHSFromSD(Context context) {
	importFile(context, HS_FILENAME);
    }
    
}
