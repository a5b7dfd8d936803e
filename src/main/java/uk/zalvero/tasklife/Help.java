/*
 * Shows the help page from the web in a WebView, using the same layout as LocalHelp, and loads the
 * page again each time the activity starts.
 */
package uk.zalvero.tasklife;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class Help extends Activity {
    WebView helpView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);
        helpView = (WebView)findViewById(R.id.web_view);
    }        
    @Override
    public void onStart() {
	helpView.loadUrl("http://help.example/android/tasklifehelp.html");
	super.onStart();
    }
}
