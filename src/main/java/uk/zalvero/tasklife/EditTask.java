/*
 * Creates a new task or edits an existing one, chosen by the launching intent's action.
 * ACTION_EDIT prefills the fields from extras, ACTION_INSERT starts blank, and any other action
 * finishes at once with RESULT_CANCELED. Save validates the fields, writes through TasksDb,
 * broadcasts a widget update and finishes with RESULT_OK, while Cancel finishes with
 * RESULT_CANCELED. The template button opens TaskTemplateListActivity for a result, and its name
 * and question are copied into the fields without saving. Each exit path in this class applies the
 * same exit animation.
 */
package uk.zalvero.tasklife;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import uk.zalvero.tasklife.data.TasksDb;

public class EditTask extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set from the intent action in onCreate; saveTask uses it to choose between updating the row
     * at rowId and creating a new row.
     */
    private static final int STATE_INSERT = 1, STATE_EDIT = 0;

    // DB row id of the task being edited
    private long rowId;

    private EditText taskNameEditText, taskQuestionEditText;
    private String name, question;

    private Spinner passPercentageSpinner;
    /**
     * Spinner position 9 maps to a 50% pass mark, since position p stands for (p+1)*5 percent.
     */
    public int DEFAULT_PASS_LOCATION = 9;
    private int percentage;

    private Button save, cancel, templateButton;

    private TasksDb tasksDb;

    private int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_task_layout);
        tasksDb = new TasksDb(this);

        taskNameEditText = (EditText) findViewById(R.id.name_edit_text);
        taskQuestionEditText = (EditText) findViewById(R.id.question_edit_text);

        passPercentageSpinner = (Spinner) findViewById(R.id.pass_percentage_spinner);
        passPercentageSpinner.setSelection(DEFAULT_PASS_LOCATION);

        Intent oldIntent = getIntent();
        String action = oldIntent.getAction();

        // load information to display if the task is being edited
        if (Intent.ACTION_EDIT.equals(action)){
            state = STATE_EDIT;
            // get the info here in a nice bundle
            name = oldIntent.getStringExtra( "name" );
            question = oldIntent.getStringExtra( "question" );
            percentage = oldIntent.getIntExtra( "pass_percentage", 50 );
            // Inverse of the mapping in saveTask: 50% gives (50-5)/5 = position 9, and 5% gives
            // position 0. A missing extra falls back to 50, which is position 9.
            passPercentageSpinner.setSelection( (percentage -5)/5 );
            rowId = oldIntent.getLongExtra("_id", 0);

            taskNameEditText.setText(name);
            taskQuestionEditText.setText(question);
        } else if (Intent.ACTION_INSERT.equals(action)) {
            state = STATE_INSERT;
        } else {
            Log.e("EditTask onCreate", "Unknown action, exiting");
            setResult(RESULT_CANCELED);
            finish();
            // Returning here skips the button wiring below, which is not needed once the activity
            // is finishing.
            overrideAnim();
            return;
        }

        save = (Button) findViewById(R.id.save_button);
        cancel = (Button) findViewById(R.id.cancel_button);
        templateButton = (Button) findViewById(R.id.template_button) ;
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // opens the template
        templateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(save)) {
            if (saveTask()) {
                setResult(RESULT_OK);
                finish();
                overrideAnim();
            }
        } else if (v.equals(cancel)) {
            setResult(RESULT_CANCELED);
            finish();
            overrideAnim();
        } else if (v.equals(templateButton)) {
            chooseFromTemplate();
        }
    }

    private static final int REQUEST_TEMPLATE = 10;

    private void chooseFromTemplate(){
        Intent intent = new Intent(getApplicationContext(), TaskTemplateListActivity.class);
        startActivityForResult(intent, REQUEST_TEMPLATE);
    }

    protected boolean saveTask() {
        name = taskNameEditText.getText().toString();
        question = taskQuestionEditText.getText().toString();
        // Position p becomes (p+1)*5 percent, so position 0 is 5% and position 9 is 50%.
        percentage = (passPercentageSpinner.getSelectedItemPosition()+1)*5;
        boolean shouldSave = true;
        String errorMessage = "";

        if (name.length() == 0) {
            shouldSave = false;
            errorMessage = "Please name your task.";
        }
        // Checked after the name, so when both fields are empty the question message is the one
        // shown.
        if (question.length() == 0) {
            shouldSave = false;
            errorMessage = "Please add a question for this task.";
        }

        boolean saveResult;

        if (shouldSave){
            saveResult = false;
            // The database is opened only around this write and closed straight after, so the
            // activity holds no open connection at other times.
            tasksDb.open();
            // Edit updates the row at rowId, while insert treats a createTask return above zero as
            // success.
            if (state == STATE_EDIT)
                saveResult = tasksDb.updateTaskDetails( rowId, name, question, percentage );
            else if (state == STATE_INSERT)
                saveResult = (tasksDb.createTask( name, question, percentage ) > 0);
            tasksDb.close();
            // The widget update is sent whenever validation passed, whether or not the database
            // write succeeded.
            getApplicationContext().sendBroadcast(new Intent(TaskLifeWidgetReceiver.FORCE_WIDGET_UPDATE));
        } else {
            Toast.makeText( getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            saveResult = false;
        }
        return saveResult;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the template request is handled, and only on RESULT_OK; backing out of the template
        // list leaves the fields unchanged.
        if (requestCode == REQUEST_TEMPLATE){
            if (resultCode == RESULT_OK){
                // add the template details to the input fields
                Bundle b = data.getExtras();
                String name;
                name = b.getString( "name_extra" );
                String question = b.getString( "question_extra" );
                taskNameEditText.setText( name );
                taskQuestionEditText.setText( question );
            }
        }
    }

    private void overrideAnim() {
        overridePendingTransition(R.anim.static_behind_enter, R.anim.report_exit);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overrideAnim();
    }
}
