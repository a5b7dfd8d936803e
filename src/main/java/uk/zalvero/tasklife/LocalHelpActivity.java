/*
 * Shows the bundled help.html from the app's assets in a WebView. Links whose URL starts with
 * "http" go to an external viewer through ACTION_VIEW, while any other URL loads inside the view.
 * The page is loaded on each onStart, and leaving with Back plays a custom exit animation.
 */
package uk.zalvero.tasklife;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Activity that loads up local HTML help page using Web View.
 */
public class LocalHelpActivity extends AppCompatActivity {

    WebView helpView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);
        helpView = (WebView) findViewById(R.id.web_view);
        helpView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the app handled the URL; false lets the WebView
                // load it itself. The prefix test also matches "https".
                if (url != null && url.startsWith("http")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onStart() {
        // load the page
        helpView.loadUrl("file:///android_asset/help.html");
        // Runs on every start, including coming back from an external browser, so the help page is
        // loaded again each time.
        super.onStart();
    }

    /**
     * Applies the activity transition animation used when leaving this screen.
     */
    private void overrideAnim() {
        // does activity transition
        overridePendingTransition(
                R.anim.static_behind_enter,
                R.anim.report_exit
        );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so this transition replaces the default one for the
        // finishing activity.
        overrideAnim();
    }
}
