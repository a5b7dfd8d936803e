/*
 * Shows one stored task's score, target and question, colours the action bar by how the score
 * stands against the target, and offers actions on the task. onCreate opens a TasksDb, loads the
 * task named by the "_id" extra, wires up the buttons and fills in the text views; onDestroy
 * closes the database. The three stats buttons start TaskStatsActivity with the task's figures and
 * a period of 7, 28 or 0 days. Reset asks for confirmation before clearing the task, share sends a
 * plain-text summary through a chooser, and edit hands the task's fields to EditTask and closes
 * this screen.
 */
package uk.zalvero.tasklife;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import uk.zalvero.tasklife.data.Task;
import uk.zalvero.tasklife.data.TasksDb;

public class TaskViewActivity extends AppCompatActivity {
	
	/**
	 * Number of extra days assumed when judging the margin: the colour checks add DELTA to the
	 * total to see whether the score would stay at the target, or could reach it, two days from
	 * now.
	 */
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
	
	Button resetButton;
	Button shareButton;
	Button editButton;
	Button weekButton;
	Button monthButton;
	Button allButton;
	
	TasksDb db;
	
	Bundle bundle;
	Task currentTask;
	long currentTaskId;
	
	public static final int REQUEST_GRAPH=10;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new TasksDb(getApplicationContext());
        db.open();
        bundle = getIntent().getExtras();
        
        // The caller must supply the task id as a long "_id" extra.
        currentTaskId = bundle.getLong("_id");
        currentTask = db.fetchTaskObject(currentTaskId);
        
        setContentView(R.layout.view_task_layout);
        
        weekButton = (Button) findViewById(R.id.view_week_stats);
        monthButton = (Button) findViewById(R.id.view_month_stats);
        allButton = (Button) findViewById(R.id.view_all_stats);
        weekButton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		showGraph(7, "Progress over the last week", "Your cumulative (averaged over time) progress for the last seven days compared to your target (in yellow).");
        	}
        });
        monthButton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		showGraph(28, "Progress over the last 28 days", "Your cumulative (averaged over time) progress for the last 28 days compared to your target (in yellow).");
        	}
        });
        allButton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		showGraph(0, "All progress on this task", "Your cumulative (averaged over time) progress compared to your target (in yellow).");
        	}
        });
        
        resetButton = (Button) findViewById(R.id.reset_item_button);
        shareButton = (Button) findViewById(R.id.share_item_button);
        editButton = (Button) findViewById(R.id.edit_item_button);
        
        resetButton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		resetTask();
        	}
        });
        
        shareButton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		shareProgress();
        	}
        });
        editButton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		editTask();
        	}
        });
        
        // Integer division truncates. With 5 successes out of 8 days and a 50% target, when
        // current() meets the target: 5*100/(8+2) = 50, so even two more missed days keep it on
        // target and the status is GOOD; with a 60% target, 50 < 60 gives PASS. Below target,
        // (success+2)*100/(total+2) asks whether two more successes would reach it: FAIL if so,
        // BAD if not.
        int status=PASS;
		if(currentTask.current() >= currentTask.passPercentage){
			if(((currentTask.success*100/(currentTask.total()+DELTA)) >= currentTask.passPercentage)){
				status=GOOD;
			} else {
				status=PASS;
			}
		} else {
			if(((currentTask.success+DELTA)*100/(currentTask.total()+DELTA)) >= currentTask.passPercentage){
				status=FAIL;
			} else {
				status=BAD;
			}
		}
		// With no recorded days the action bar keeps its default colour.
		if(currentTask.total() != 0){
			try{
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
			} catch(NullPointerException e){
				Log.e("No AB","No support AB");
			}
		}
		targetText = (TextView) findViewById(R.id.task_target);
		questionText = (TextView) findViewById(R.id.task_question);
		currentText = (TextView) findViewById(R.id.task_percentage);
		proportionText = (TextView) findViewById(R.id.task_score);
		
		targetText.setText("Target: " + currentTask.passPercentage + "%");
		getSupportActionBar().setTitle(currentTask.name);
		questionText.setText(currentTask.question);
		proportionText.setText(currentTask.success + "/" + currentTask.total());
		currentText.setText(currentTask.current() + "%");
    }
    
    @Override
    protected void onDestroy() {
      super.onDestroy();
      if (db != null) {
        db.close();
      }
    }
	
    /**
     * The all-progress button passes a period of 0; the other extras carry the raw figures
     * TaskStatsActivity plots, under string keys that must match the ones that activity reads.
     */
    private void showGraph(int period, String label, String message){
    	Intent j = new Intent(getApplicationContext(),TaskStatsActivity.class);

    	j.putExtra("name", currentTask.name);
    	j.putExtra("pass_percentage", currentTask.passPercentage );
    	j.putExtra(KEY_CURRENT, currentTask.current() );
    	j.putExtra("history", currentTask.history);
    	
    	j.putExtra("days_of_success", currentTask.success);
    	j.putExtra("days_of_failure", currentTask.failure);
    	
    	j.putExtra(MESSAGE, message);
    	j.putExtra(LABEL, label);
    	j.putExtra(PERIOD, period);
    	
    	startActivityForResult(j,REQUEST_GRAPH);
    }
    
    private void resetTask(){
        // Nothing changes unless the user confirms; "No" has no listener, so it only dismisses the
        // dialog, while "Yes" resets the stored task and closes this screen.
        new AlertDialog.Builder(this)
	    .setTitle( "Confirm Reset" )
    	.setMessage( "Are you sure you wish to reset the task?" )
    	.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
	    	public void onClick(DialogInterface dialog, int which){
	    		db.resetTask(currentTaskId);
	    		finish();
	    	}
    	})
    	.setNegativeButton("No", null)
    	.show();
    }
    
    private void shareProgress(){
    	String message = currentTask.question + 
                " I've done this " + currentTask.current() +
                "% of the time over the last " + currentTask.total() + " days. #TaskLife";
        Intent sendIntent = new Intent();
    	sendIntent.setAction(Intent.ACTION_SEND);
    	sendIntent.putExtra(Intent.EXTRA_TEXT, message);
    	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Task:Life Progress");
    	sendIntent.setType("text/plain");
    	startActivity(Intent.createChooser(sendIntent, "Share Task:Life Progress"));
    }
    
    private void editTask(){
    	Intent i = new Intent(this,EditTask.class);
        // The id goes through intValue() and back to long, so it arrives as a long "_id" extra,
        // the same form onCreate here expects.
        i.putExtra("_id", (long) currentTask.id.intValue());
        i.putExtra("name", currentTask.name);
        i.putExtra("question", currentTask.question);
        i.putExtra("pass_percentage", currentTask.passPercentage);
        i.setAction(Intent.ACTION_EDIT);
        startActivityForResult(i, 1);
        // This screen closes right after starting the editor, and the custom transition is then
        // applied to that close.
        finish();
        overrideAnim();
    }
    
    private void overrideAnim(){
    	overridePendingTransition(R.anim.report_enter, R.anim.static_behind_exit);
    }
}
