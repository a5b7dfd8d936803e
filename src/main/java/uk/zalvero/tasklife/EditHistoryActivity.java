package uk.zalvero.tasklife;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.zalvero.tasklife.data.Task;
import uk.zalvero.tasklife.data.TaskDateAdapter;
import uk.zalvero.tasklife.data.TasksDb;

/**
 * Lets the user tick or untick each recorded day of one task. Saving stores the rewritten history
 * with its success and failure counts adjusted.
 */
public class EditHistoryActivity extends AppCompatActivity {

    TasksDb db;
    Task task;

    LayoutInflater inflater;
    View mainView;

    LinearLayout daysLL;
    CheckBox historyCBs[];
    Button updateButton;

    long taskId;
    TextView taskNameTextView;

    int size;

    /**
     * Number of '1' days when the checklist was built. The save handler uses the difference from
     * this to shift success and failure.
     */
    int totalChecked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new TasksDb(getApplicationContext());
        db.open();
        // get the task id so I can retrieve the task details from the db
        Bundle b = getIntent().getExtras();
        // tasks must have a valid id, in any case
        taskId = b.getLong("_id");

        task = db.fetchTaskObject(taskId);
        inflater = getLayoutInflater();
        mainView = inflater.inflate(R.layout.edit_history_layout, null);
        addTaskText();
        buildChecklist();
        addButtonHandler();
        setContentView(mainView);
    }

    protected void addTaskText(){
        taskNameTextView = (TextView)mainView.findViewById( R.id.task_name );
        if (taskNameTextView != null){
            // get the task info and add it in the view
            taskNameTextView.setText( task.name );
        }
    }

    /**
     * History is stored oldest first, and its last character is the day in "last_recorded". Boxes
     * are built newest first: for "001" the top box (last recorded day) is checked and the two
     * earlier days are not.
     */
    protected void buildChecklist(){
        daysLL = (LinearLayout) mainView.findViewById(R.id.days_ll);

        size = task.history.length();
        // the following array is significant as it is ordered chronologically
        // for ease of adding to the interface and modifiability
        historyCBs = new CheckBox[size];

        boolean shouldBeChecked;
        // get the date of the last day recorded
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
        // Dates count back from the last recorded day, not from today, so labels line up with
        // history characters.
        TaskDateAdapter d = new TaskDateAdapter(prefs.getString("last_recorded", null));

        for( int i = 0; i < size; i++){
            // get the char in the string relating to this day in time
            shouldBeChecked = shouldBeChecked( task.history.charAt( size-1-i )  );
            if ( shouldBeChecked )
                totalChecked++;

            historyCBs[i] = new CheckBox( getApplicationContext() );
            // get the required text for this day
            historyCBs[i].setText(d.prettyPrintDate());
            historyCBs[i].setChecked( shouldBeChecked );
            // ensures that text is easily readable
            historyCBs[i].setTextColor( Color.BLACK );
            daysLL.addView( historyCBs[i] );

            // move to the day in time before this one
            d.decrementDate();
        }
    }

    protected void addButtonHandler(){
        updateButton = (Button) mainView.findViewById( R.id.update_button );
        if ( updateButton != null)
            updateButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // find out the difference in checkedness of the boxes
                    StringBuilder sb = new StringBuilder();
                    int newTotal = 0;
                    for ( int i = 0; i < size; i++){
                        if (historyCBs[i].isChecked()){
                            sb.append('1');
                            newTotal++;
                        } else {
                            sb.append('0');
                        }
                    }
                    // Reversing the newest-first box order restores the oldest-first storage
                    // order. Each newly ticked day moves one count from failure to success: 3
                    // ticked before and 5 now gives success +2 and failure -2.
                    int dif = newTotal-totalChecked;
                    // update the questions history
                    task.history = sb.reverse().toString();
                    // update success & failure numbers for the task
                    task.success += dif;
                    task.failure -= dif;
                    //save the changes to the db
                    if(db.updateTask(task))
                        setResult(RESULT_OK);
                    else
                        setResult(RESULT_CANCELED);
                    finish();
                }
            });
    }

    private boolean shouldBeChecked(char symbol){
        if (symbol == '1')
            return true;
        return false;
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate.
        if (db != null)
            db.close();
        super.onDestroy();
    }
}
