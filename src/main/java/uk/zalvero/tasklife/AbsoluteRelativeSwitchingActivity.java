/*
 * Lets the user pick how results are shown, absolute or relative, by tapping one of two buttons.
 * Each button passes a TasksDb mode constant to setMode. setMode stores it as the "results_mode"
 * int preference, broadcasts FORCE_WIDGET_UPDATE so widgets redraw, returns RESULT_OK and closes.
 */
package uk.zalvero.tasklife;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import uk.zalvero.tasklife.data.TasksDb;

public class AbsoluteRelativeSwitchingActivity extends AppCompatActivity {

    Button defaultButton, relativeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.absolute_relative_layout);
        defaultButton = (Button) findViewById(R.id.mode_absolute);
        relativeButton = (Button) findViewById(R.id.mode_relative);

        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(TasksDb.MODE_ABSOLUTE);
            }
        });

        relativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(TasksDb.MODE_RELATIVE);
            }
        });
    }

    private void setMode(int mode){
        // commit() writes synchronously, so the preference is already saved when the widget update
        // broadcast below goes out.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putInt("results_mode", mode).commit();
        getApplicationContext().sendBroadcast( new Intent(TaskLifeWidgetReceiver.FORCE_WIDGET_UPDATE));
        setResult(RESULT_OK);
        finish();
    }
}
