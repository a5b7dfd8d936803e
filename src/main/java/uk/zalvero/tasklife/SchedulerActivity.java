/*
 * Lets the user pick a reminder time from a spinner and then set or cancel the alarm through
 * AlarmFacade. The stored alarm_time is a spinner position, not a clock value: it is read back as
 * the initial selection, and setAlarm is given the selected position.
 */
package uk.zalvero.tasklife;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import uk.zalvero.tasklife.util.AlarmFacade;

public class SchedulerActivity extends AppCompatActivity implements View.OnClickListener {
	
	protected Spinner timeSpinner;
	protected TextView alarmStatusText;
	protected Button setButton;
	protected Button cancelButton;
	protected int alarmTime;
	protected SharedPreferences prefs;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheduler_layout);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setButton = (Button)findViewById(R.id.set_time_button);
		cancelButton = (Button)findViewById(R.id.cancel_button);
		alarmStatusText = (TextView)findViewById(R.id.alarm_status_text);
		timeSpinner = (Spinner)findViewById(R.id.time_spinner);
		
		alarmTime = prefs.getInt("alarm_time", AlarmFacade.DEFAULT_ALARM_TIME);
		timeSpinner.setSelection(alarmTime);
		
		// Only the not-set case changes the status text; when alarm_set is true, the layout's own
		// text is kept.
		if (!prefs.getBoolean("alarm_set", false)) {
			alarmStatusText.setText("Reminder alarm not set");
		}
		
		setButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// replace any existing alarm with the selected time
		if (v == setButton) {
			AlarmFacade.cancelAlarm(this);
			AlarmFacade.setAlarm(this, timeSpinner.getSelectedItemPosition());
			
			// toast confirmation message
			String timeSelection = (String)timeSpinner.getSelectedItem();
			Toast.makeText(
					this, 
					"Reminder alarm set for: "+timeSelection, 
					Toast.LENGTH_SHORT).show();
			
			setResult(RESULT_OK);
			finish();
			
		} else if (v == cancelButton) {
			
			AlarmFacade.cancelAlarm(this);
			// Cancel returns RESULT_CANCELED after removing the alarm, so the caller can tell it
			// apart from a set.
			setResult(RESULT_CANCELED);
			finish();
			
		}

	}
}
