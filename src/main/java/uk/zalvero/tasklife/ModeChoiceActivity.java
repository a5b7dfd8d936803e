/*
 * Lets the user pick a reporting mode and stores it, with its settings, in the default shared
 * preferences under the KEY_ constants. onCreate restores both spinners from the saved values.
 * Each mode button calls setMode, which writes the mode, shows a confirming toast and finishes
 * with RESULT_OK. Leaving holiday mode also rewrites the "last_recorded" date.
 */
package uk.zalvero.tasklife;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import uk.zalvero.tasklife.data.TaskDateAdapter;

public class ModeChoiceActivity extends AppCompatActivity {

    public static final String KEY_MODE = "current_mode";
    public static final String KEY_WINDOW = "window_size";
    public static final String KEY_START_OF_WEEK = "start_of_week";

    /**
     * Stored as the KEY_MODE int. The values are persisted, so renumbering them would change the
     * meaning of modes already saved on devices.
     */
    public static final int
            DEFAULT = 0, WINDOWED = 1, WEEKLY = 2, HOLIDAY = 3, ALT_WEEKLY=4;

    private Spinner daySpinner, windowSpinner;
    private Button standard, windowed, holiday, altWeekly;

    private SharedPreferences.Editor prefEd;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mode_choice_layout);
        daySpinner = (Spinner) findViewById(R.id.day_spinner);
        windowSpinner = (Spinner) findViewById(R.id.window_spinner);
        standard = (Button) findViewById(R.id.mode_standard_button);
        windowed = (Button) findViewById(R.id.mode__windowed_button);
        holiday = (Button) findViewById(R.id.mode__holiday_button);
        altWeekly = (Button) findViewById(R.id.mode__weeklyalt_button);

        standard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode( DEFAULT );
            }
        });
        windowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode( WINDOWED );
            }
        });

        altWeekly.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode( ALT_WEEKLY );
            }
        } );
        holiday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode( HOLIDAY );
            }
        });

        // The editor is created once and reused by every setMode call, and each change is
        // committed as it is made.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefEd = prefs.edit();

        // Both saved values are spinner positions, not day counts, and 0 is used when nothing has
        // been saved yet.
        int startOfWeek = prefs.getInt( KEY_START_OF_WEEK, 0 );
        daySpinner.setSelection( startOfWeek );
        int windowSize = prefs.getInt( KEY_WINDOW, 0 );
        windowSpinner.setSelection( windowSize );
    }

    private void toast(String message){
        Toast.makeText(
            getApplicationContext(),
            message,
            Toast.LENGTH_SHORT
        ).show();
    }

    private void setMode(int mode)   {
        // set result to OK as something must have changed
        setResult(RESULT_OK);
        // The old mode must be read before the switch below overwrites KEY_MODE; otherwise leaving
        // holiday mode could not be detected. Choosing holiday again while already in it leaves
        // last_recorded alone.
        if ( prefs.getInt(KEY_MODE, DEFAULT) == HOLIDAY
                && mode != HOLIDAY ) {
            // have just exited holiday mode, so mark yesterday
            // as the last recorded day
            TaskDateAdapter d = new TaskDateAdapter();
            d.decrementDate();
            prefEd.putString("last_recorded", d.getSqlString())
                    .commit();
        }
        switch (mode){
            case DEFAULT:
                prefEd.putInt( KEY_MODE, DEFAULT ).commit();
                toast("Set to Default Mode.");
                break;
            case ALT_WEEKLY:
                prefEd.putInt( KEY_MODE, ALT_WEEKLY ).commit();
                // The day spinner's position is what gets stored, and its label text is only used
                // for the toast.
                prefEd.putInt( KEY_START_OF_WEEK,
                        daySpinner.getSelectedItemPosition() )
                    .commit();
                String altDay= daySpinner.getSelectedItem().toString();
                toast( "Set to Weekly Mode with the first day of week set as " +
                            altDay + ". " + "Progress is shown since that day.");
                break;
            case WEEKLY:
                prefEd.putInt( KEY_MODE, WEEKLY ).commit();
                prefEd.putInt( KEY_START_OF_WEEK,
                        daySpinner.getSelectedItemPosition() )
                        .commit();
                String day = daySpinner.getSelectedItem().toString();
                toast( "Set to Weekly Mode with the first day of week set as " +
                        day + ". " + "Weekly reporting starts on that day.");
                break;


            case WINDOWED:
                // The window index, not the day count, is saved. The toast shows (position+1)*7
                // days, so index 0 is 7 days and index 3 is 28.
                int position = windowSpinner.getSelectedItemPosition();
                prefEd.putInt( KEY_MODE, WINDOWED ).commit();
                prefEd.putInt( KEY_WINDOW, position)
                        .commit();
                toast( "Set to Windowed Mode with a window size of " +
                        ( (position+1)*7 ) + " days.");
                break;
            case HOLIDAY:
                // Holiday needs no extra settings, so the saved spinner values are left as they
                // were.
                prefEd.putInt( KEY_MODE, HOLIDAY).commit();
                toast( "Set to Holiday Mode." );
                break;
        }

        finish();
    }
}
