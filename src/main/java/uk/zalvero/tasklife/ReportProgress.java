package uk.zalvero.tasklife;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import uk.zalvero.tasklife.data.TaskDateAdapter;
import uk.zalvero.tasklife.data.TasksDb;

/**
 * Records one day's result for every task. When the day after last_recorded has not yet passed, it
 * instead stores today's ticks so far (SAVE) without touching the database. A single task gets a
 * yes/no layout, and any other count, zero included, gets a checkbox list.
 */
public class ReportProgress extends AppCompatActivity 
		implements View.OnClickListener {
	
	private LayoutInflater inflater;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefEd;
	LinearLayout mainLL;
	LinearLayout buttonLL;
	ScrollView sView;
	ArrayList<String> questions;
	ArrayList<Long> ids;
	CheckBox[] taskCB;
	TextView questionTextView;
	TextView questionHeader;
	Button okay;
	Button cancel;
	Cursor tasksCursor;
	TasksDb db;
	int qCol;
	int idCol;
	int numTasks = 0;
    TaskDateAdapter dateToReport;
    
    // current mode from preferences:
    private int mode;
    
    // progress tracking:
    public static final int RECORD = 0;
    public static final int SAVE = 1;
    // RECORD when reporting a past day, SAVE when storing today's progress so far
    private int status = RECORD;
    
    public static final String PREF_HAVE_SAVED = "saved_current_task_status";
    public static final String PREF_SAVED_STATUSES = "saved_statuses";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// create instances and get data
		// before creating any GUI elements:
		setUp();
		
		// get task count and array lists
		// for handling checkbox arrays and results:
		createTaskArrayList();
		
		buildGUI();
		addHandlers();

	}
	
	private void setUp() {
		

		db = new TasksDb(this);
		db.open();
		tasksCursor = db.fetchAllTasks();
        idCol = tasksCursor.getColumnIndexOrThrow("_id");
        qCol = tasksCursor.getColumnIndexOrThrow("question");
    
        questions = new ArrayList<String>();
        ids = new ArrayList<Long>();
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefEd = prefs.edit();
        
        // The day to report is the one after last_recorded.
        dateToReport = new TaskDateAdapter(prefs.getString("last_recorded", null));
        dateToReport.incrementDay();
        
        mode = prefs.getInt("current_mode", 0);
        
        TaskDateAdapter today = new TaskDateAdapter();
        // If that day is today or later, there is no finished day to record.
        if (today.isLessThanOrEqualTo(dateToReport)) {
        	status = SAVE;
        }
        
        // holiday mode?
        if (mode == ModeChoiceActivity.HOLIDAY) {
        	Toast.makeText(getApplicationContext(), "On holiday so can't report progress", Toast.LENGTH_LONG).show();
        	setResult(RESULT_CANCELED);
        	finish();
        	overrideAnim();
        }
        
	}
	
	/**
	 * ids, questions and taskCB share one index, in cursor order.
	 */
	private void createTaskArrayList() {
		
		// iterate over cursor using task_count
		int c = tasksCursor.getCount();
		Log.i("createTaskArrayList", "task count is "+c);
		
		numTasks = 0;
		
		// reset tasks cursor to point at first record (may have been previously
		// interacted with):
		tasksCursor.moveToFirst();
		
		// loop through tasks cursor:
		for (int i=0; i<c; i++) {

			ids.add(tasksCursor.getLong(idCol));
			questions.add(tasksCursor.getString(qCol));
			numTasks++;
			// safe to move to next:
			if (!tasksCursor.isLast()) {
				tasksCursor.moveToNext();
			}
		}
		
		Log.i("createTaskArrayList", "numTasks is "+c);
		
	}
	
	private void buildGUI() {
		
		if (numTasks == 1) {
			
			// minimal GUI: single task style!
			setContentView(R.layout.single_task_layout);
			
			questionTextView = (TextView)findViewById(R.id.question_text);
			questionTextView.setText(questions.get(0));
			
			okay = (Button)findViewById(R.id.report_yes_button);
			cancel = (Button)findViewById(R.id.report_no_button);
			
		} else {
		
			// set up inflater and categorisation window
			LayoutInflater inflater = getLayoutInflater();
			setContentView(R.layout.multi_task_layout);
			
			// print all the task questions and checkboxes
			mainLL = (LinearLayout)findViewById(R.id.question_ll);
			
			taskCB = new CheckBox[numTasks];
			
			for (int i=0; i<numTasks; i++) {
				View v = inflater.inflate(R.layout.checkbox_item, null);
				taskCB[i] = (CheckBox)v.findViewById(R.id.check_box);
				taskCB[i].setText(questions.get(i));
				mainLL.addView(v);
			}
			
			okay = (Button)findViewById(R.id.report_button);
			
			TextView reportAdviceText = (TextView)findViewById(R.id.report_advice_text);
			
			if (status == SAVE) {
				okay.setText("Store");
				reportAdviceText.setText(R.string.report_advice_text_alt);
				setTitle("So Far Today");
			}
			
			
			// Saved ticks are restored only in the checkbox layout.
			updateCheckBoxesIfApproriate();
			
		}
		
		questionHeader = (TextView)findViewById(R.id.date_text);
		
		// hide date heading if we're recording today
		if (status == SAVE) {
			
			questionHeader.setVisibility(View.GONE);
			
		} else {
			
			questionHeader.setText("On "+dateToReport.prettyPrintDate()+"...");
			
		}
		
		
	}
	
	/**
	 * Tasks are matched by question text, and only the presence of a key counts, not its value. A
	 * renamed question loses its saved tick, and tasks sharing a question text are all ticked.
	 */
	private void updateCheckBoxesIfApproriate() {
		
		// check whether we have a saved state in prefs
		if (prefs.getBoolean(PREF_HAVE_SAVED, false)) {
			
			try {
				
				// get json string for checkbox status from sharedPreferences
				String cbStatusString = prefs.getString(PREF_SAVED_STATUSES, "");
				
				// convert to JSONObject:
				JSONObject json = new JSONObject(cbStatusString);
				
				// iterate through JSONObject for values:
				Iterator<String> iterator = json.keys();

				while (iterator.hasNext()) {
					
					String key = iterator.next();
					
					// loop checking whether there is a match

					for (int i=0; i<numTasks; i++) {
						if (taskCB[i].getText().equals(key)) {
							taskCB[i].setChecked(true);
						}
					}
				}
				
			} catch (JSONException e) {}
		
		}
		
	}
	
    /**
     * Only ticked tasks are written, keyed by question text. If building the JSON fails, the saved
     * state is cleared rather than left half-written.
     */
    private void saveCheckBoxStatus() {
    	
    	JSONObject json = new JSONObject();
    	
    	try {
			
    		for (int i=0; i<numTasks; i++) {
				
				if (taskCB[i].isChecked()) {
					
					json.put(taskCB[i].getText().toString(), true);
					
				}
				
			}	

    		prefEd.putString(PREF_SAVED_STATUSES, json.toString()).commit();
    		prefEd.putBoolean(PREF_HAVE_SAVED, true).commit();
    		
		} catch (JSONException e) {
			
			prefEd.putString(PREF_SAVED_STATUSES, "").commit();
    		prefEd.putBoolean(PREF_HAVE_SAVED, false).commit();
			
		}
    	
    }
	
	private void addHandlers() {
		okay.setOnClickListener(this);
		
		// cancel is assigned only by the single-task layout, so it stays null otherwise.
		if (numTasks == 1) {
			// only add cancel button
			// if we're in single task mode
			// to avoid conflicting buttons:
			cancel.setOnClickListener(this);
		}
	}
	
	/**
	 * RECORD writes results and clears any saved ticks. SAVE leaves the database and last_recorded
	 * unchanged.
	 */
	private void updateTaskStatuses() {

		if (status == RECORD) {
			
			for (int i=0; i<numTasks; i++) {
				
				if (taskCB[i].isChecked()) {
					// if the box is checked, report a success:
					db.reportSuccess(ids.get(i));

				} else if (mode == ModeChoiceActivity.ALT_WEEKLY) {
					// in this mode a failure forces the day to be recorded
					db.reportFailureWithForcedRecord(ids.get(i));
					
				} else {
					
					db.reportFailure(ids.get(i));
					
				}

			}
			
			// update timestamp for when we last recorded tasks:
			prefEd.putString("last_recorded", dateToReport.getSqlString())
				  .putBoolean(PREF_HAVE_SAVED, false) // reset recording status
				  .putString(PREF_SAVED_STATUSES, "")
				  .commit();

		} else if (status == SAVE) {
			
			// store current state of checkboxes if
			// we're recording progress so far today:
			saveCheckBoxStatus();
			
				
		}
		
	}
	
	/**
	 * The single-task path reports and advances last_recorded only for a finished day: its layout
	 * has no ticks for SAVE to keep.
	 */
	private void reportSuccessAtTask() {

		if (status == SAVE) return;
		db.reportSuccess(ids.get(0));

		// update timestamp for when we last recorded tasks:
		prefEd.putString("last_recorded", dateToReport.getSqlString()).commit();
		
	}
	
	private void reportFailureAtTask() {
		
		if (status == SAVE) return;
		if (mode == ModeChoiceActivity.ALT_WEEKLY) {
			// in this mode a failure forces the day to be recorded
			db.reportFailureWithForcedRecord(ids.get(0));
		} else {
			db.reportFailure(ids.get(0));
		}
		
		// update timestamp for when we last recorded tasks:
		prefEd.putString("last_recorded", dateToReport.getSqlString()).commit();
		
	}

	@Override
	protected void onDestroy() {
		// The cursor is closed before the database it came from.
		tasksCursor.close();
		db.close();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		//if it's single mode
		if (numTasks == 1) {
			// Any view other than okay counts as "no".
			if (v == okay) { // button is implicitly "success" as yes route is okay button
				// report success:
				reportSuccessAtTask();
				setResult(RESULT_OK);
			} else {		// must be the other button: no
				// report failure:
				reportFailureAtTask();
				setResult(RESULT_OK);
			}
		} else if (v == okay) {
			// must be in multi-mode
			// so update task statuses:
			Log.i("onClick", v.toString());
			updateTaskStatuses();
			setResult(RESULT_OK);
		}
	
		// send broadcast to update widget on home screen:
		getApplicationContext().sendBroadcast(new Intent(TaskLifeWidgetReceiver.FORCE_WIDGET_UPDATE));
		
		// prompt to assess whole week - only in mode 2
		// and only when recording past days...
		if (status == RECORD && mode == ModeChoiceActivity.WEEKLY && shouldEndWeek()) {
			// The week report is started before this activity finishes below.
			Intent i = new Intent(
					getApplicationContext(), 
					ReportWeekActivity.class
					);
			startActivityForResult(i, 2);
		}
		
		// use finish() to ensure the activity isn't in the back stack 
		// so screen transitions aren't confusing:
		finish();
		overridePendingTransition(R.anim.static_behind_enter, R.anim.report_exit);
		
	}
	
	// check if the week's finished so as to prompt for a week report
	private boolean shouldEndWeek() {
		// get user's choice of ending day
    	int startOfWeek = prefs.getInt("start_of_week", 0);
    	// get day we're currently checking:
    	int dayCurrentlyChecking = dateToReport.getDay();
    	
    	// if the current day is the last day
    	// of the week definition, should return true
		return (startOfWeek == dayCurrentlyChecking);
	}
	
	/*
     * Applies the exit transition animation
     */
	private void overrideAnim() {
        overridePendingTransition(R.anim.static_behind_enter, R.anim.report_exit);
    }
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        overrideAnim();
    }

}
