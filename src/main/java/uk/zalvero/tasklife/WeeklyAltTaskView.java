package uk.zalvero.tasklife;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import uk.zalvero.tasklife.data.Task;
import uk.zalvero.tasklife.data.TaskDateAdapter;
import uk.zalvero.tasklife.data.TasksDb;
import uk.zalvero.tasklife.graphics.HistogramView;

/**
 * Shows successes per week as a histogram, newest week last. Tasks with fewer than
 * MIN_HISTORY_LENGTH days skip the layout and forward straight to TaskViewActivity.
 */
public class WeeklyAltTaskView extends AppCompatActivity {
	
	public static final String PERIOD =  "key_period";
	public static final String MESSAGE =  "key_message";
	public static final String LABEL =  "key_label";
	public static final String KEY_CURRENT =  "key_current";
	public static final int MAX_WEEKS = 20;

	public static final int MIN_HISTORY_LENGTH = 8;
	TextView totalThisWeekText;
	TextView questionText;
	TasksDb db;
	Bundle bundle;
	Task currentTask;
	long currentTaskId;
	ImageView taskImg;
	HistogramView histogramView;
	Button viewAllButton;
	private int[] intWeeklyHistory;
	private SharedPreferences prefs;
	public static final int REQUEST_GRAPH=10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		db = new TasksDb(getApplicationContext());
		db.open();
		bundle = getIntent().getExtras();

		currentTaskId = bundle.getLong("_id");
		currentTask = db.fetchTaskObject(currentTaskId);
		// history too short for a weekly view: redirect to all stats
		if(currentTask.history.length() < MIN_HISTORY_LENGTH){
			viewAllStats();
		} else {
			intWeeklyHistory = convertHistory(currentTask.history);
			setContentView(R.layout.alt_weekly_view_task_layout);
			totalThisWeekText = (TextView) findViewById(R.id.total_this_week);
			questionText = (TextView) findViewById(R.id.task_question);

			// The array runs oldest to newest, so the last entry is the current and possibly
			// partial week.
			totalThisWeekText.setText(Integer.toString(intWeeklyHistory[intWeeklyHistory.length-1]));
			getSupportActionBar().setTitle(currentTask.name);
			questionText.setText(currentTask.question);

			viewAllButton = (Button) findViewById(R.id.all_stats_button);
			viewAllButton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						viewAllStats();
					}
				});

			histogramView = (HistogramView) findViewById(R.id.histogram_view);
			// 7 matches the number of days in a full week.
			histogramView.setValues(intWeeklyHistory, 7);
		}
	}

	// convert a history string into an array of ints showing each weeks successes.
	private int[] convertHistory(String s){
		TaskDateAdapter date = new TaskDateAdapter();

		// shift the stored start-of-week preference by one day, wrapping 6 to 0
		int startOfWeek=prefs.getInt( "start_of_week" ,0);
		if(startOfWeek == 6){
			startOfWeek=0;
		} else {
			startOfWeek++;
		}
		int today= date.getDay();

		// offset is the offset for the first week.
		int offset=today-startOfWeek;
		if(offset>0){
			// normal operation
		} else {
			offset+=7;
		}

		// convert to boolean array for easier processing of history by day
		char[] c = s.toCharArray();
		boolean[] h= new boolean[s.length()];
		int i;
		for(i=0;i<h.length;i++){
			// The history may contain only '0' and '1'. Any other character throws
			// IllegalArgumentException.
			if(c[i] == '0'){
				h[i]= false;
			} else if(c[i]=='1'){
				h[i]=true;
			} else {
				throw new IllegalArgumentException();
			}
		}
		// loop over the boolean array.
		// for each week counting successes as you go
		ArrayList<Integer> weeklyTotalsList = new ArrayList<Integer>();
		// decrementing offset from start.
		int j=offset;
		int weeklyCount=0;
		// Start counting from the most recent day (i.e., the end of the history array)
		i=h.length-1;
		while(i>=0){
			// Count if success
			if(h[i]){
				weeklyCount++;
			}
			i--;
			// each day we process, decrement the offset (to keep track of days)
			j--;
			// when the offset is zero, then we have reached the beginning of a week.
			if(j==0){
				weeklyTotalsList.add(weeklyCount);
				// reset the count and offset.
				weeklyCount=0;
				j=7;
			} else if(i<0){
				weeklyTotalsList.add(weeklyCount);
			} else {
				// end if we've processed enough weeks (MAX_WEEKS)
				if(weeklyTotalsList.size()==MAX_WEEKS){
					i=-1;
				}
			}
		}
		// Put the list into an int array, and reverse at the same time...
		int l=weeklyTotalsList.size();
		int[] weeklyTotals= new int[l];

		for(i=0;i<l;i++){
			// Totals were collected newest first, so they are reversed here to put the oldest week
			// at index 0.
			weeklyTotals[i]=weeklyTotalsList.get(l-1-i);
		}
		return weeklyTotals;
	}


	private void viewAllStats(){
		Intent j = new Intent(getApplicationContext(),TaskViewActivity.class);
		j.putExtra("_id", currentTaskId);
		// Closing this view means going back from the full stats skips the weekly screen.
		startActivityForResult(j,9);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null) {
			db.close();
		}
	}

}
