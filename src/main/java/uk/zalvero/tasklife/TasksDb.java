package uk.zalvero.tasklife;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

public class TasksDb {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_CREATION_DATE = "creation_date";
	public static final String KEY_QUESTION = "question";
	public static final String KEY_PASS_PERCENTAGE = "pass_percentage";
	public static final String KEY_SUCCESS = "days_of_success";
	public static final String KEY_FAILURE = "days_of_failure";
	public static final String KEY_HISTORY = "history";
	public static final String KEY_ORDER = "order";
	public static final String KEY_RESULTS_MODE = "results_mode";
	
	/**
	 * Projection used by every query here. fetchTaskObject and fetchAllTaskObjects read columns by
	 * these names.
	 */
	public static final String[] KEYS = {
		KEY_ROWID,
		KEY_NAME,
		KEY_QUESTION,
		KEY_PASS_PERCENTAGE,
		KEY_CREATION_DATE,
		KEY_SUCCESS,
		KEY_FAILURE,
		KEY_HISTORY
	};

	/**
	 * Values stored under the KEY_ORDER preference. fetchAllTasks treats any other value as
	 * ORDER_DEFAULT.
	 */
	public static final int ORDER_DEFAULT = 0;
	public static final int ORDER_REVERSE = 1;
	public static final int ORDER_ALPHABETICAL = 2;
	public static final int ORDER_FREQUENCY = 3;

	public static final int MODE_ABSOLUTE = 0;
	public static final int MODE_RELATIVE = 1;

	private static final String TAG = "TaskDb";

	private static final String DATABASE_NAME = "task_data";
	private static final String DATABASE_TABLE = "tasks";

	private static final String DATABASE_CREATE =
			"create table tasks (_id integer primary key autoincrement, "
			+ "name text not null, question text not null, pass_percentage int not null, "
			+ "creation_date date not null, days_of_success int not null, "
			+ "days_of_failure int not null, history text);";
	
	private static final String DATABASE_ADD_HISTORY_COLUMN =
		"alter table tasks add column history text;";
	
	private static final String DATABASE_ADD_BLANK_HISTORY =
		"update tasks set history=\"\";";
	
	/**
	 * Version 2 is the schema with the history column. Raising this needs a matching step in
	 * onUpgrade.
	 */
	private static final int DATABASE_VERSION = 2;

	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	private final Context ctx;

	/**
	 * A fresh install runs onCreate, which builds the version 2 schema directly. onUpgrade only
	 * runs for databases created with an older version.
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
			
			// Only a move from version 1 is handled. Rows that already exist get "" for history,
			// so later appends start from an empty string.
			if (oldVersion == 1) {
				db.execSQL(DATABASE_ADD_HISTORY_COLUMN);
				db.execSQL(DATABASE_ADD_BLANK_HISTORY);
			}
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public TasksDb(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Open the task database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public TasksDb open() throws SQLException {
		// Every other method uses db or dbHelper, so open must be called first.
		dbHelper = new DatabaseHelper(ctx);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Create a new task using the values provided. If the task is
	 * successfully created return the new rowId for that task, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @param name
	 *            - the name of the task
	 * @param question
	 *            - the question to ask (must not be null)
	 * @return rowId or -1 if failed
	 */
	public long createTask(String name, String question, int passPercentage) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_QUESTION, question);
		initialValues.put(KEY_PASS_PERCENTAGE, passPercentage);
		TaskDateAdapter tda = new TaskDateAdapter();
		initialValues.put(KEY_CREATION_DATE, tda.getSqlString());
		initialValues.put(KEY_SUCCESS, 0);
		initialValues.put(KEY_FAILURE, 0);
		// History holds one character per report: "1" for a success and "0" for a recorded
		// failure.
		initialValues.put(KEY_HISTORY, "");

		return db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	public long createTask(Task t) {
		return createTask(t.name, t.question, t.passPercentage);
	}
	
	/** Inserts a task object into the database, using the provided data.
	 * 
	 * @param t - a task object with fully defined properties (i.e. not defaulting to the constructor's initial values where this differs from the standard database creations defaults)
	 * @return the id of the inserted row
	 */
	public long insertTask(Task t) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, t.name);
		initialValues.put(KEY_QUESTION, t.question);
		initialValues.put(KEY_PASS_PERCENTAGE, t.passPercentage);
		TaskDateAdapter tda = new TaskDateAdapter();
		initialValues.put(KEY_CREATION_DATE, tda.getSqlString());
		initialValues.put(KEY_SUCCESS, t.success);
		initialValues.put(KEY_FAILURE, t.failure);
		initialValues.put(KEY_HISTORY, t.history);

		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the task with the given rowId
	 * 
	 * @param rowId
	 *            id of task to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteTask(long rowId) {

		return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean deleteAllTasks() {
		db.execSQL("DELETE FROM "+DATABASE_TABLE);
		return true;
	}
	
	/**
	 * The sort order is read from default shared preferences on each call. The default lists the
	 * newest first by highest id, ORDER_REVERSE lists the oldest first, and ORDER_FREQUENCY sorts
	 * by pass percentage, highest first.
	 */
	public Cursor fetchAllTasks() {		
		SharedPreferences ps = PreferenceManager.getDefaultSharedPreferences(ctx);
		int order = ps.getInt(KEY_ORDER, ORDER_DEFAULT);
		
		Cursor cursor;
		
		switch (order) {
		case ORDER_FREQUENCY:
			cursor = db.query(DATABASE_TABLE, KEYS, null, null, null, null, KEY_PASS_PERCENTAGE + " DESC");
			break;
		case ORDER_ALPHABETICAL:
			cursor = db.query(DATABASE_TABLE, KEYS, null, null, null, null, KEY_NAME);
			break;
		case ORDER_REVERSE:
			cursor = db.query(DATABASE_TABLE, KEYS, null, null, null, null, KEY_ROWID);
			break;
		case ORDER_DEFAULT:
		default:
			cursor = db.query(DATABASE_TABLE, KEYS, null, null, null, null, KEY_ROWID + " DESC");
		}
			
		return cursor;
	}

	/**
	 * Return a Cursor positioned at the task that matches the given rowId
	 * 
	 * @param rowId
	 *            id of task to retrieve
	 * @return Cursor positioned to matching task, if found
	 * @throws SQLException
	 *             if task could not be found/retrieved
	 */
	public Cursor fetchTask(long rowId) throws SQLException {

		Cursor mCursor =

		db.query(true, DATABASE_TABLE, KEYS, KEY_ROWID + "=" + rowId, null,
				null, null, null, null);
		// If no row matches, the cursor is left with no current row, and callers that read columns
		// from it will throw.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	
	public Task fetchTaskObject(long rowId) throws SQLException {
		Cursor c = fetchTask(rowId);
		
		Task t = new Task(
				c.getString(c.getColumnIndexOrThrow(KEY_NAME)),
				c.getString(c.getColumnIndexOrThrow(KEY_QUESTION)),
				c.getInt(c.getColumnIndexOrThrow(KEY_ROWID)),
				c.getInt(c.getColumnIndexOrThrow(KEY_PASS_PERCENTAGE)),
				c.getInt(c.getColumnIndexOrThrow(KEY_SUCCESS)),
				c.getInt(c.getColumnIndexOrThrow(KEY_FAILURE)),
				c.getString(c.getColumnIndexOrThrow(KEY_HISTORY))
				);
		
		
		// The cursor is closed here, so callers get only the Task.
		c.close();
		
		return t;
	
	}

	public Task[] fetchAllTaskObjects() {
		Cursor c = fetchAllTasks();
		
		// The array is sized from the cursor count, so the loop fills every slot exactly once.
		Task[] tasks = new Task[c.getCount()];
		
		Log.i("fetchAllTaskObjects", "cursor count: " + c.getCount());
		
		int i = 0;
		
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			
			tasks[i] = new Task(
					c.getString(c.getColumnIndexOrThrow(KEY_NAME)),
					c.getString(c.getColumnIndexOrThrow(KEY_QUESTION)),
					c.getInt(c.getColumnIndexOrThrow(KEY_ROWID)),
					c.getInt(c.getColumnIndexOrThrow(KEY_PASS_PERCENTAGE)),
					c.getInt(c.getColumnIndexOrThrow(KEY_SUCCESS)),
					c.getInt(c.getColumnIndexOrThrow(KEY_FAILURE)),
					c.getString(c.getColumnIndexOrThrow(KEY_HISTORY))
					);
			
			c.moveToNext();
			
			// The cursor has already moved, so this logs the stored Task rather than reading from
			// the cursor.
			Log.i("fetchAllTaskObjects", "added task: " + tasks[i].toString());
			
			i++;
			
		
		}
		
		c.close();
		
		return tasks;
	}
	
	/**
	 * Update the task details using the details provided. The task to be
	 * updated is specified using the rowId, and it is altered to use the
	 * value provided. Returns true if successful.
	 * 
	 * @param rowId id of task to update
	 * @param name value to set task name to
	 * @param question value to set task question to
	 * @return true if the task was successfully updated, false otherwise
	 */
	public boolean updateTaskDetails(long rowId, String name, String question, int passPercentage) {
		
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, name);
		args.put(KEY_QUESTION, question);
		args.put(KEY_PASS_PERCENTAGE, passPercentage);

		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Update an existing task with the given Task object
	 * 
	 * @param t a task object, with populated details
	 * @return true if successful, else false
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
	 * Increment the number of success days (and supporting data). 
	 * 
	 * @param rowId id of task
	 * @return true if successful, else false
	 */
	public boolean reportSuccess(long rowId) {
		// The counts and history are read here and written back by a separate update.
		Cursor c = this.fetchTask(rowId);
		
		int success = c.getInt(c.getColumnIndexOrThrow(KEY_SUCCESS));
		success++;
		
		String history = c.getString(c.getColumnIndexOrThrow(KEY_HISTORY));
		c.close();
		// A null history is treated as empty. Example: "10" becomes "101".
		if (history == null) history = ""; 
		history += "1";
		
		ContentValues args = new ContentValues();
		args.put(KEY_SUCCESS, success);
		args.put(KEY_HISTORY, history);

		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
		
	}
	
	/**
	 * Increment the number of failure days (and supporting data).
	 * If the task has never been "passed" then failure is not recorded.
	 *  
	 * @param rowId id of task
	 * @return true if successful, else false
	 */
	public boolean reportFailure(long rowId) {
		Cursor c = this.fetchTask(rowId);
		
		int failure = c.getInt(c.getColumnIndexOrThrow(KEY_FAILURE));
		int success = c.getInt(c.getColumnIndexOrThrow(KEY_SUCCESS));
		
		// A failure is counted only after at least one success.
		if (success > 0)
			failure += 1;
		
		String history = c.getString(c.getColumnIndexOrThrow(KEY_HISTORY));
		c.close();
		// "0" is appended only to a history that is not empty, so failures before the first entry
		// leave no mark.
		if (history == null) history = ""; else
		if (history.length() > 0) {
			history += "0";
		} 
		
		ContentValues args = new ContentValues();
		args.put(KEY_FAILURE, failure);
		args.put(KEY_HISTORY, history);

		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
		
	}
	
	/**
	 * Increment the number of failure days (and supporting data).
	 * The failure is always recorded, even if the task has never been "passed".
	 *  
	 * @param rowId id of task
	 * @return true if successful, else false
	 */
	public boolean reportFailureWithForcedRecord(long rowId) {
		// Unlike reportFailure, this always counts the failure and always records "0". Example:
		// null or "" becomes "0", and "11" becomes "110".
		Cursor c = this.fetchTask(rowId);
		
		int failure = c.getInt(c.getColumnIndexOrThrow(KEY_FAILURE));
		@SuppressWarnings("unused")
		int success = c.getInt(c.getColumnIndexOrThrow(KEY_SUCCESS));
		
		failure += 1;
		
		String history = c.getString(c.getColumnIndexOrThrow(KEY_HISTORY));
		c.close();
		if (history == null) history = "0"; else
		if (history.length() > 0) {
			history += "0";
		} else history = "0";
		
		ContentValues args = new ContentValues();
		args.put(KEY_FAILURE, failure);
		args.put(KEY_HISTORY, history);

		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
		
	}

	/**
	 * Wipe all task data associated with this selected task
	 *  
	 * @param rowId id of task
	 * @return true if successful, else false
	 */
	public boolean resetTask(long rowId) {
		
		// Counts and history are cleared and the creation date restarts at now. Name, question and
		// pass percentage are kept.
		ContentValues args = new ContentValues();
		args.put(KEY_FAILURE, 0);
		args.put(KEY_SUCCESS, 0);
		args.put(KEY_HISTORY, "");
		args.put(KEY_CREATION_DATE, new TaskDateAdapter().getSqlString());

		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
		
	}
	
	/**
	 * Wipe all task data associated with *all* tasks
	 *  
	 * @return true if successful, else false
	 */
	public boolean resetAllTasks() {
		
		boolean result = false;
		
		// Rows are reset one at a time through resetTask. Any exception makes the method return
		// false, and rows reset before it stay reset.
		try {
		
			Cursor c = this.fetchAllTasks();
			
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				long id = c.getLong(c.getColumnIndexOrThrow(KEY_ROWID));
				// The return value of resetTask is ignored, so result only reflects whether an
				// exception was thrown.
				this.resetTask(id);
				c.moveToNext();
			}
			
			c.close();
			
			result = true;
			
		} catch (Exception e) {}
		
		return result;
		
	}
}
