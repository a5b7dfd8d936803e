/*
 * Displays one content item received through intent extras: the title becomes the activity title,
 * the uri loads into the WebView, and the button, labelled with linkName, opens link in an
 * external browser.
 */
package uk.zalvero.tasklife

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import android.widget.Button

import org.jetbrains.anko.browse
import org.jetbrains.anko.sdk25.coroutines.onClick

class ViewContentActivity : AppCompatActivity() {

    var button: Button? = null
    var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_content)
        webView = findViewById<WebView>(R.id.web_view) as WebView

        title = intent.extras!!.getString("title")

        val link = intent.extras!!.getString("link")
        val button = findViewById<Button>(R.id.link_button) as Button
        button.text = intent.extras!!.getString("linkName")
        button.onClick {
            browse(link!!)
        }
    }

    /**
     * Loading here rather than in onCreate reloads the page each time the activity becomes visible
     * again.
     */
    override fun onStart() {
        super.onStart()
        val uri = intent.extras!!.getString("uri")
        webView?.loadUrl(uri!!)
    }
}
