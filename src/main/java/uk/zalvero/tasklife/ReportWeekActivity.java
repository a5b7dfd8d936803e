/*
 * Shows each task's results for the current week in a read-only list, and lets the user either
 * reset all tasks or keep them before returning. Both buttons end with RESULT_OK, so a caller
 * cannot tell a reset from a continue by the result code; the reset shows only in the database.
 * ReportProgress starts it at the end of a week in weekly mode.
 */
package uk.zalvero.tasklife;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import uk.zalvero.tasklife.data.TaskCursorAdaptor;
import uk.zalvero.tasklife.data.TasksDb;

public class ReportWeekActivity extends AppCompatActivity {
	
	private Button resetButton;
	private Button continueButton;
	private Cursor tasksCursor;
	private TasksDb tasksDb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.report_week_layout);
	    
	    // get button references:
	    resetButton = (Button)findViewById(R.id.reset_button);
	    continueButton = (Button)findViewById(R.id.continue_button);
	    
	    // add onclick handlers:
	    resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetAllTasksAndFinish();
			}
		});
	    
	    continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueAndFinish();
			}
		});
	    
	    // open db and populate listView for read only display
	    // of current week performance for each task:
	    tasksDb = new TasksDb(this);
	    tasksDb.open();
	    // The database must be open before fillData queries it. It stays open for the activity's
	    // life because the list's cursor reads from it, and it is closed in onDestroy.
	    fillData();
	    
	  	}
	
	private void fillData() {
		
		tasksCursor = tasksDb.fetchAllTasks();
		startManagingCursor(tasksCursor);
		TaskCursorAdaptor tasksCAdaptor = new TaskCursorAdaptor(this, tasksCursor);
		ListView listView = (ListView)findViewById(R.id.list_view);
		listView.setAdapter(tasksCAdaptor);
		
	}
	
	private void resetAllTasksAndFinish() {
		// reset tasks
		tasksDb.resetAllTasks();
		
		// return result code
		setResult(RESULT_OK);
		finish();
	}
	
	private void continueAndFinish() {
		// return without a reset
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tasksDb.close();
	}

}
