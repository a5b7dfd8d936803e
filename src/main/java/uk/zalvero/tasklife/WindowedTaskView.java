/*
 * Shows a task's figures restricted to its most recent window of whole weeks, with a graph of how
 * the success rate developed across that window. onCreate reads the window length from
 * preferences, loads the task named by the "_id" extra, builds a windowed copy with
 * toWindowedVersion, and drives all text, colour and the graph from that copy. The action bar
 * colour uses the same GOOD, PASS, FAIL and BAD margin test as TaskViewActivity. When the window
 * holds more than one day, the history string becomes booleans and then a running success
 * percentage per day for TaskStatsView; otherwise a text note replaces the graph.
 */
package uk.zalvero.tasklife;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;

import uk.zalvero.tasklife.data.Task;
import uk.zalvero.tasklife.data.TasksDb;
import uk.zalvero.tasklife.graphics.TaskStatsView;

public class WindowedTaskView extends AppCompatActivity {
	
    private static final int DELTA = 2;
    public static final int BAD  = -2;
    public static final int FAIL = -1;
    public static final int GOOD =  1;
    public static final int PASS =  0;
	
	public static final String PERIOD =  "key_period";
	public static final String MESSAGE =  "key_message";
	public static final String LABEL =  "key_label";
	public static final String KEY_CURRENT =  "key_current";
	
	TextView targetText;
	TextView currentText;
	TextView proportionText;
	TextView questionText;
	TextView labelText;
	
	Button viewAllButton;
	
	TasksDb db;
	
	Bundle bundle;
	
	Task windowedTask;
	
	long currentTaskId;
	
	int windowSize = 7;
	
	private SharedPreferences prefs;
	private boolean[] binaryHistory;
	private int[] intHistory;

	TaskStatsView statsView;
	
	public static final int REQUEST_GRAPH= 10;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // window size is a whole number of weeks chosen in the preferences
        int windowOptionIndex = prefs.getInt("window_size",0);
        // A stored index of 0 gives a 7-day window, 1 gives 14 and 2 gives 21.
        int increment = windowOptionIndex+1;
        windowSize = 7*(increment);
        
        db = new TasksDb(getApplicationContext());
        db.open();
        bundle = getIntent().getExtras();
        
        currentTaskId = bundle.getLong("_id");
        Task currentTask = db.fetchTaskObject(currentTaskId);
        windowedTask = currentTask.toWindowedVersion(windowSize);
        
        setContentView(R.layout.windowed_view_task_layout);

        Log.w("windowedTask history", windowedTask.history);
        
		int status=PASS;
		if(windowedTask.current() >= windowedTask.passPercentage){
			if(((windowedTask.success*100/(windowedTask.total()+DELTA)) >= windowedTask.passPercentage)){
				status=GOOD;
			} else {
				status=PASS;
			}
		} else {
			if(((windowedTask.success+DELTA)*100/(windowedTask.total()+DELTA)) >= windowedTask.passPercentage){
				status=FAIL;
			} else {
				status=BAD;
			}
		}
		if(windowedTask.total() != 0){
			switch(status){
			case GOOD:
			case PASS:
				getSupportActionBar().setBackgroundDrawable( getResources().getDrawable( R.color.theme_success ) );
				break;
			case FAIL:
				getSupportActionBar().setBackgroundDrawable( getResources().getDrawable( R.color.theme_fail ) );
				break;
			case BAD:
				getSupportActionBar().setBackgroundDrawable( getResources().getDrawable( R.color.theme_bad ) );
				break;
			}
		}
		
		targetText = (TextView) findViewById(R.id.task_target);
		questionText = (TextView) findViewById(R.id.task_question);
		currentText = (TextView) findViewById(R.id.task_percentage);
		proportionText = (TextView) findViewById(R.id.task_score);
		
		targetText.setText("Target: " + windowedTask.passPercentage + "%");
		getSupportActionBar().setTitle(windowedTask.name);
		questionText.setText(windowedTask.question);
		proportionText.setText(windowedTask.success + "/" + windowedTask.total());
		currentText.setText(windowedTask.current() + "%");
		labelText = (TextView) findViewById(R.id.task_history_label);
		labelText.setText("Last " + windowSize + " days.");
		
		viewAllButton = (Button) findViewById(R.id.all_stats_button);
		
		viewAllButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				viewAllStats();
			}
		});
		// calculateHistory reads binaryHistory, so convertHistory must run first.
		if(windowedTask.total() > 1){
			binaryHistory = convertHistory(windowedTask.history);
			intHistory = calculateHistory(windowedTask.success, windowedTask.total());
			Log.w("intHistory ",Arrays.toString(intHistory));
			statsView = (TaskStatsView) findViewById(R.id.task_stats_view);
			statsView.setValues(windowedTask.passPercentage, intHistory);
        	// A graph is still drawn in this case, just over fewer days than the window.
        	if(windowedTask.total() < windowSize){
        		labelText.setText("Haven't used enough for full history.");
        	}
        } else {
        	// cannot create graph from fewer than two days of data.
        	labelText.setText("Haven't recorded progress enough to see a graph. If you use it for at least two days you will see a graph, once you've used it for one 'window' you'll see the full graph.");
        }
    }
    
    /**
     * Maps each '0' to false and each '1' to true; any other character throws
     * IllegalArgumentException, and an empty string yields an empty array.
     */
    private boolean[] convertHistory(String s){
		char[] c = s.toCharArray();
		boolean[] h= new boolean[s.length()];
		int i;
		for(i=0;i<h.length;i++){
			if(c[i] == '0'){
				h[i]= false;
			} else if(c[i]=='1'){
				h[i]=true;
			} else {
				throw new IllegalArgumentException();
			}
		}
		return h;
    }
    
    /**
     * Walks backwards from the last day, giving each day the success percentage of all days up to
     * and including it: the total drops by one per step, and the success count drops once a
     * success day has been scored. For "101" with 2 successes out of 3, the last day gets 200/3 =
     * 66, the middle day 100/2 = 50 and the first day 100/1 = 100, giving [100, 50, 66]. The
     * totals line up with the days only when total equals the history length.
     */
    private int[] calculateHistory(int successes, int total){
    	int s = successes;
    	int t = total;
    	int ln=binaryHistory.length;
    	int[] iH = new int[ln];
    	iH[ln-1] = successPercentage(s,t);
    	if(binaryHistory[ln-1]){
    		s--;
    	}
    	for(int i=ln-2;i>=0;i--){
    		t--;
    		if(binaryHistory[i]){
    			iH[i] = successPercentage(s,t);
    			s--;
    		} else {
    			iH[i] = successPercentage(s,t);
    		}
    	}
    	return iH;
    }
    
    private int successPercentage(int successes, int total){
    	// avoid division by zero when total is zero
    	return (total == 0 ? (successes*100) : (successes*100/total));
    }
    
    /**
     * Passes the task id on unchanged and closes this screen, so Back does not return here.
     */
    private void viewAllStats(){
    	Intent j = new Intent(getApplicationContext(),TaskViewActivity.class);
    	j.putExtra("_id", currentTaskId);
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
