/*
 * Lets the user choose how tasks are ordered. Each of the four buttons passes a TasksDb ORDER_
 * constant to setOrder, which stores it as the "order" int preference and closes with RESULT_OK.
 * Leaving with the back button keeps the stored order and the default RESULT_CANCELED, so the
 * result code tells the caller whether a choice was made.
 */
package uk.zalvero.tasklife;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import uk.zalvero.tasklife.data.TasksDb;

public class OrderingActivity extends AppCompatActivity {

    Button defaultButton, reverseButton, alphaButton, frequencyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordering_layout);
        defaultButton = (Button) findViewById(R.id.order_default);
        reverseButton = (Button) findViewById(R.id.order_reverse);
        alphaButton = (Button) findViewById(R.id.order_alpha);
        frequencyButton = (Button) findViewById(R.id.order_frequency);

        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOrder( TasksDb.ORDER_DEFAULT );
            }
        });

        reverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOrder( TasksDb.ORDER_REVERSE );
            }
        });

        alphaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOrder( TasksDb.ORDER_ALPHABETICAL );
            }
        });

        frequencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOrder( TasksDb.ORDER_FREQUENCY );
            }
        });

    }

    /**
     * Tapping the button for the order already in force still rewrites it and returns RESULT_OK.
     */
    private void setOrder(int order){
        // commit() saves synchronously, so the new order is stored before the result is set and
        // the activity finishes.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putInt( "order", order)
                .commit();
        setResult(RESULT_OK);
        finish();
    }
}
