/*
 * Shows the help page bundled in the app's assets in a WebView, using the same layout as Help, and
 * reloads it on every start.
 */
package uk.zalvero.tasklife;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class LocalHelp extends Activity {
    WebView helpView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);
        helpView = (WebView)findViewById(R.id.web_view);
    }        
    @Override
    public void onStart() {
	helpView.loadUrl("file:///android_asset/help.html");
	super.onStart();
    }
}
