/*
 * Wraps the SQLite tasks table for the app: open must be called before any other method, and close
 * releases the helper. Each row keeps running success and failure counts plus a history string
 * that the report methods extend with '1' for a success or '0' for a failure, each reading the
 * row, changing it in memory and writing counts and history back in one update. Readers return
 * either a Cursor over the KEYS columns, sorted by an int stored in default shared preferences, or
 * Task objects built from such a cursor. DatabaseHelper creates the schema and migrates version 1
 * databases by adding the history column.
 */
package uk.zalvero.tasklife.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

public class TasksDb {

    public static final String KEY_NAME = "name";
    public static final String KEY_QUESTION = "question";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_PASS_PERCENTAGE = "pass_percentage";

    public static final String KEY_CREATION_DATE = "creation_date";
    public static final String KEY_SUCCESS = "days_of_success";
    public static final String KEY_FAILURE = "days_of_failure";
    public static final String KEY_HISTORY = "history";
    /**
     * Preference key and values selecting the sort order of fetchAllTasks.
     */
    public static final String KEY_ORDER = "order";
    public static final int ORDER_DEFAULT = 0;
    public static final int ORDER_REVERSE = 1;
    public static final int ORDER_ALPHABETICAL = 2;
    public static final int ORDER_FREQUENCY = 3;

    /**
     * Values understood by TaskCursorAdaptor.setResultsMode.
     */
    public static final String KEY_RESULTS_MODE = "results_mode";
    public static final int MODE_ABSOLUTE = 0;
    public static final int MODE_RELATIVE = 1;
    /**
     * Projection for every query; it includes _id, which CursorAdapter needs, and each column
     * TaskCursorAdaptor looks up.
     */
    public static final String[] KEYS = {KEY_ROWID, KEY_NAME, KEY_QUESTION, KEY_PASS_PERCENTAGE, KEY_CREATION_DATE, KEY_SUCCESS, KEY_FAILURE, KEY_HISTORY};
    private static final String TAG = "TaskDb";
    private static final String DATABASE_NAME = "task_data";
    private static final String DATABASE_TABLE = "tasks";
    /**
     * Run in this order by onUpgrade for a version 1 database: add the nullable history column,
     * then set it to empty on every existing row.
     */
    private static final String DATABASE_ADD_HISTORY_COLUMN = "alter table tasks add column history text;";
    private static final String DATABASE_ADD_BLANK_HISTORY = "update tasks set history=\"\";";

    /**
     * Raising this triggers onUpgrade on existing databases, which only migrates from version 1.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * history is the only nullable column, which is why the report methods treat a null history
     * like an empty one.
     */
    private static final String DATABASE_CREATE =
            "create table tasks (_id integer primary key autoincrement, name text not null, question text not null, pass_percentage int not null, creation_date date not null, days_of_success int not null, days_of_failure int not null, history text);";

    private final Context ctx;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public TasksDb(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * getWritableDatabase creates or upgrades the database file as needed and throws SQLException
     * if it cannot be opened.
     */
    public TasksDb open() throws SQLException {
        dbHelper = new DatabaseHelper(ctx);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * New tasks start with zero counts, an empty history and today as an SQL date string; returns
     * the new row id, or -1 if the insert fails.
     */
    public long createTask(String name, String question, int passPercentage) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_QUESTION, question);
        initialValues.put(KEY_PASS_PERCENTAGE, passPercentage);
        initialValues.put(KEY_CREATION_DATE, (new TaskDateAdapter()).getSqlString());
        initialValues.put(KEY_SUCCESS, 0);
        initialValues.put(KEY_FAILURE, 0);
        initialValues.put(KEY_HISTORY, "");
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Only name, question and pass percentage come from t; counts and history start fresh, whereas
     * insertTask keeps them.
     */
    public long createTask(Task t) {
        return createTask(t.name, t.question, t.passPercentage);
    }

    /**
     * Copies counts and history from t but not t.id, so the row gets a new id; the creation date
     * is set to today.
     */
    public long insertTask(Task t) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, t.name);
        initialValues.put(KEY_QUESTION, t.question);
        initialValues.put(KEY_PASS_PERCENTAGE, t.passPercentage);
        initialValues.put(KEY_CREATION_DATE, (new TaskDateAdapter()).getSqlString());
        initialValues.put(KEY_SUCCESS, t.success);
        initialValues.put(KEY_FAILURE, t.failure);
        initialValues.put(KEY_HISTORY, t.history);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * true only if a row with this id existed and was removed.
     */
    public boolean deleteTask(long rowId) {
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Always returns true; a failure surfaces as an exception from execSQL instead.
     */
    public boolean deleteAllTasks() {
        db.execSQL("DELETE FROM tasks");
        return true;
    }

    public Cursor fetchAllTasks() {
        Cursor out = null;
        // Unknown preference values fall back to the default, newest first by descending id.
        int order = PreferenceManager.getDefaultSharedPreferences(ctx).getInt(KEY_ORDER, ORDER_DEFAULT);
        switch (order) {
            // Ascending id lists the oldest tasks first.
            case ORDER_REVERSE:
                out = db.query(DATABASE_TABLE, KEYS,
                        null, null, null, null, KEY_ROWID);
                break;
            case ORDER_ALPHABETICAL:
                out = db.query(DATABASE_TABLE, KEYS,
                        null, null, null, null, KEY_NAME);
                break;
            // Highest pass percentage first.
            case ORDER_FREQUENCY:
                out = db.query(DATABASE_TABLE, KEYS,
                        null, null, null, null, KEY_PASS_PERCENTAGE + " DESC");
                break;
            case ORDER_DEFAULT:
            default:
                out = db.query(DATABASE_TABLE, KEYS,
                        null, null, null, null, KEY_ROWID + " DESC");
        }

        return out;
    }

    public Cursor fetchTask(long rowId) throws SQLException {
        // The cursor is moved to its first row so callers can read it at once; with no matching
        // row the reads that follow throw. Callers close it.
        Cursor c = db.query(true, DATABASE_TABLE, KEYS, KEY_ROWID + "=" + rowId, null, null, null, null, null);
        if (c != null) c.moveToFirst();
        return c;
    }

    /**
     * Sets Task.id from the row, so the result can be passed straight to updateTask.
     */
    public Task fetchTaskObject(long rowId) throws SQLException {
        Cursor c = fetchTask(rowId);
        Task t = new Task(c.getString(c.getColumnIndexOrThrow(KEY_NAME)),
                c.getString(c.getColumnIndexOrThrow(KEY_QUESTION)),
                c.getInt(c.getColumnIndexOrThrow(KEY_ROWID)),
                c.getInt(c.getColumnIndexOrThrow(KEY_PASS_PERCENTAGE)),
                c.getInt(c.getColumnIndexOrThrow(KEY_SUCCESS)),
                c.getInt(c.getColumnIndexOrThrow(KEY_FAILURE)),
                c.getString(c.getColumnIndexOrThrow(KEY_HISTORY)));
        c.close();
        return t;
    }

    public Task[] fetchAllTaskObjects() {
        Cursor c = fetchAllTasks();
        // The array is sized from getCount before iterating; an empty table yields an empty array,
        // because isAfterLast is true when there are no rows.
        Task[] tasks = new Task[c.getCount()];
        c.moveToFirst();
        int i = 0;
        Log.i("fetchAllTaskObjects", "cursor count: " + c.getCount());
        while (!c.isAfterLast()) {
            tasks[i] = new Task(c.getString(c.getColumnIndexOrThrow(KEY_NAME)),
                    c.getString(c.getColumnIndexOrThrow(KEY_QUESTION)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_ROWID)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_PASS_PERCENTAGE)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_SUCCESS)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_FAILURE)),
                    c.getString(c.getColumnIndexOrThrow(KEY_HISTORY)));
            c.moveToNext();
            Log.i("fetchAllTaskObjects", "added task: " + tasks[i].toString());
            i++;
        }
        c.close();
        return tasks;
    }

    /**
     * Changes only the descriptive fields, leaving counts, history and creation date untouched.
     */
    public boolean updateTaskDetails(long rowId, String name, String question, int target) {
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, name);
        args.put(KEY_QUESTION, question);
        args.put(KEY_PASS_PERCENTAGE, target);
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Overwrites the row with id t.id; with a null id the clause reads _id=null, which matches no
     * row, so it returns false.
     */
    public boolean updateTask(Task t) {
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, t.name);
        args.put(KEY_QUESTION, t.question);
        args.put(KEY_PASS_PERCENTAGE, t.passPercentage);
        args.put(KEY_SUCCESS, t.success);
        args.put(KEY_FAILURE, t.failure);
        args.put(KEY_HISTORY, t.history);
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + t.id, null) > 0;
    }

    /**
     * Example: a count of 4 and history "1101" become 5 and "11011".
     */
    public boolean reportSuccess(long rowId) {
        Cursor c = fetchTask(rowId);
        int success = c.getInt(c.getColumnIndexOrThrow(KEY_SUCCESS));
        success++;
        String history = c.getString(c.getColumnIndexOrThrow(KEY_HISTORY));
        if (history == null) history = "";
        history += "1";
        c.close();
        ContentValues args = new ContentValues();
        args.put(KEY_SUCCESS, success);
        args.put(KEY_HISTORY, history);
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Example: 3 successes, 1 failure and history "1101" become 2 failures and "11010".
     */
    public boolean reportFailure(long rowId) {
        Cursor c = fetchTask(rowId);
        int fails = c.getInt(c.getColumnIndexOrThrow(KEY_FAILURE));
        int success = c.getInt(c.getColumnIndexOrThrow(KEY_SUCCESS));
        // failures are only counted once the task has had a success
        if (success > 0) {
            fails++;
        }
        String history = c.getString(c.getColumnIndexOrThrow(KEY_HISTORY));
        // '0' is appended only to a non-empty history, so a task with no history records nothing,
        // and a null history is written back as empty.
        if (history == null) {
            history = "";
        } else if (history.length() > 0) {
            history += "0";
        }
        c.close();
        ContentValues args = new ContentValues();
        args.put(KEY_FAILURE, fails);
        args.put(KEY_HISTORY, history);
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Records a failure whatever the current state: the count always rises and '0' is appended,
     * with a null or empty history becoming "0".
     */
    public boolean reportFailureWithForcedRecord(long rowId) {
        Cursor c = fetchTask(rowId);
        int fails = c.getInt(c.getColumnIndexOrThrow(KEY_FAILURE));
        fails++;
        String history = c.getString(c.getColumnIndexOrThrow(KEY_HISTORY));
        if (history == null) {
            history = "0";
        } else if (history.length() > 0) {
            history += "0";
        } else {
            history = "0";
        }
        c.close();
        ContentValues args = new ContentValues();
        args.put(KEY_FAILURE, fails);
        args.put(KEY_HISTORY, history);
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Keeps name, question and target; counts and history are cleared and the creation date is set
     * to today.
     */
    public boolean resetTask(long rowId) {
        ContentValues args = new ContentValues();
        args.put(KEY_FAILURE, 0);
        args.put(KEY_SUCCESS, 0);
        args.put(KEY_HISTORY, "");
        args.put(KEY_CREATION_DATE, (new TaskDateAdapter()).getSqlString());
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Resets each row from fetchAllTasks with one update per row; any exception yields false,
     * possibly after some rows were already reset.
     */
    public boolean resetAllTasks() {
        boolean out = false;
        try {
            Cursor c = fetchAllTasks();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                long id = c.getLong(c.getColumnIndexOrThrow(KEY_ROWID));
                resetTask(id);
                c.moveToNext();
            }
            c.close();
            out = true;
        } catch (Exception ex) {
        }
        return out;
    }

    /**
     * Its callbacks run when open calls getWritableDatabase, creating the table on first use or
     * migrating an older version.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // No rows are dropped: a version 1 database gains the history column, blanked on
            // existing rows, and other old versions are left as they are.
            if (oldVersion==1){
                db.execSQL(DATABASE_ADD_HISTORY_COLUMN);
                db.execSQL(DATABASE_ADD_BLANK_HISTORY);
            }
        }
    }
}
