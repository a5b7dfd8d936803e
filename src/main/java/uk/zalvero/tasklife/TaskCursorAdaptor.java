/*
 * Fills each row view of a task list from a database cursor, showing the success rate, the score
 * and a colour swatch that grades the task against its target. Column indexes are looked up once
 * from the constructor's cursor, and fillContent uses them for every row. setWindow switches
 * counting to the last days of the history string, and setResultsMode chooses between the raw
 * percentage and one relative to the target.
 */
package uk.zalvero.tasklife;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class TaskCursorAdaptor extends CursorAdapter {

    public static final int GOOD = 1;
    public static final int PASS = 0;
    public static final int FAIL = -1;
    public static final int BAD  = -2;

    private static final int DELTA = 2;

    private LayoutInflater inflater;

    private int nameCol; 
    private int questionCol;
    private int targetCol;
    private int succCol;
    private int failCol;
    private int historyCol;

    private boolean absolute = true;
    private Integer windowSize = null;



    public TaskCursorAdaptor(Context context, Cursor c) {
	super(context, c);
	inflater = LayoutInflater.from(context);

	// The indexes are cached, so any cursor bound later must have the same columns; getColumnIndex
	// returns -1 for a missing column.
	nameCol = c.getColumnIndex("name");
	questionCol = c.getColumnIndex("question");
	targetCol = c.getColumnIndex("pass_percentage");
	succCol = c.getColumnIndex("days_of_success");
	failCol = c.getColumnIndex("days_of_failure");
	historyCol = c.getColumnIndex("history");
    }

    public static TaskCursorAdaptor 
    windowedAdaptor(Context context, Cursor c, int window){
	TaskCursorAdaptor adaptor =  new TaskCursorAdaptor(context, c);
	adaptor.setWindow( window );
	return adaptor;
    }

    public void setWindow( int size ) {
	this.windowSize = size;
	Log.i("setWindow", "set size of window to "+size);
    }

    public void setResultsMode( int mode ){
	// Any mode other than MODE_ABSOLUTE selects the relative display.
	if (mode == TasksDb.MODE_ABSOLUTE){
	    absolute = true;
	} else {
	    absolute = false;
	}
    }

    @Override
    public void bindView(View view, Context context,
	    Cursor cursor) {
	fillContent(cursor, view);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
	View view = inflater.inflate(R.layout.task, parent, false);
	return view;
    }

    private boolean isOne(char c ){
	return '1' == c;
    }

    protected boolean fillContent(Cursor cursor, View view) {
	// A local copy is clamped below, so a short history on one row doesn't shrink the window for
	// later rows.
	Integer itemWindowSize = this.windowSize;

	String name = cursor.getString(nameCol);
	String question = cursor.getString(questionCol);
	int	success = cursor.getInt(succCol);
	int		fails = cursor.getInt(failCol);
	int     target = cursor.getInt(targetCol);

	if (windowSize != null){
	    success = 0;
	    fails = 0;
	    String history = cursor.getString(historyCol);

	    if ( itemWindowSize > history.length() ) {
		itemWindowSize = history.length();
	    }

	    // Counts backward from the end of the history, which holds the most recent day: history
	    // 1001 with a window of 3 reads 1, 0, 0, giving 1 success and 2 failures.
	    for (int i = 0; i < itemWindowSize; ++i){
		if (isOne(history.charAt(history.length() - 1 - i))){
		    success += 1;
		} else {
		    fails += 1;
		}
	    }
	}


	int total = success + fails;
	int	currentPercentage;

	currentPercentage =  (total > 0)
		? (success * 100) / total
			: 100;

	int passFailBad;

	// With 8 successes, 2 failures and a 70% target, 80% passes, but two more failures give 800/12
	// = 66, so the grade is PASS. With 6 successes and 2 failures against 80%, 75% misses, but two
	// more successes give 800/10 = 80, which reaches it, so the grade is FAIL.
	if (currentPercentage >= target){
	    // still at or above target after two more failures: good, else pass
	    passFailBad = (((success * 100) / (total + DELTA)) >= target) ? GOOD : PASS;
	} else {
	    // two more successes would reach the target: fail, else bad
	    passFailBad = (((success + DELTA) * 100 / (total + DELTA)) >= target) ? FAIL : BAD;
	}



	TextView taskName = (TextView) view.findViewById(R.id.task_name);
	TextView taskPercentage = (TextView )view.findViewById(R.id.task_percentage);
	TextView taskQuestion = (TextView )view.findViewById(R.id.task_question);
	TextView taskScore = (TextView )view.findViewById(R.id.task_score);			
	TextView taskTarget = (TextView )view.findViewById(R.id.task_target);	

	View    taskPerformanceView = 		view.findViewById(R.id.task_swatch);

	if (taskPercentage != null){
	    if (total > 0){
		if (absolute) {
		    taskPercentage.setText(convertIntPercentageToString(currentPercentage));
		} else {
		    // Relative mode shows the rate as a share of the target, so 60% against a target of 80
		    // shows 75%.
		    taskPercentage.setText(convertIntPercentageToString(currentPercentage * 100 / target));
		}
	    } else {
		taskPercentage.setText("N/A");
	    }

	    if (taskPerformanceView != null){
		// A task with no recorded days gets the neutral colour whatever its grade; GOOD and PASS
		// share the success colour.
		if (total == 0){
		    taskPerformanceView.setBackgroundResource(R.color.theme_neutral);
		} else {
		    switch (passFailBad){
		    case GOOD:
			taskPerformanceView.setBackgroundResource(R.color.theme_success);
			break;
		    case PASS:
			taskPerformanceView.setBackgroundResource(R.color.theme_success);
			break;
		    case FAIL:
			taskPerformanceView.setBackgroundResource(R.color.theme_fail);
			break;
		    case BAD:
			taskPerformanceView.setBackgroundResource(R.color.theme_bad);
			break;
		    default:
			break;
		    }
		}
	    }
	}


	if (taskName != null){
	    taskName.setText(name);
	}
	if (taskQuestion != null){
	    taskQuestion.setText(question);
	}
	if (taskTarget != null){
	    taskTarget.setText(convertIntPercentageToString(target));
	}
	taskScore.setText(
		success + "/" + total
		);

	return true;
    }

    private String convertIntPercentageToString(int percentage) {
	return percentage + "%";
    }

}
