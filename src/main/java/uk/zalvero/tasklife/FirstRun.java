/*
 * Shows the bundled help page and lets the user choose whether it should appear again. The again
 * button finishes with RESULT_CANCELED and leaves the preferences untouched. The never button
 * stores first_run as false and finishes with RESULT_OK, so the caller can tell the two choices
 * apart by the result code.
 */
package uk.zalvero.tasklife;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class FirstRun extends AppCompatActivity implements View.OnClickListener {

    protected Button again, never;

    protected WebView helpWV;

    private SharedPreferences.Editor prefEd;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_run_layout);
        again = (Button) findViewById(R.id.show_again);
        never = (Button) findViewById(R.id.show_never);
        helpWV = (WebView) findViewById(R.id.helpWV);
        again.setOnClickListener(this);
        never.setOnClickListener(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefEd = prefs.edit();

        helpWV.loadUrl("file:///android_asset/help.html");

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        if (v == again) {
            setResult( RESULT_CANCELED );
            finish();
        }

        else if (v == never) {
            // update first run preference
            prefEd.putBoolean( "first_run", false).commit();
            setResult( RESULT_OK );
            finish();
        }
    }
}
