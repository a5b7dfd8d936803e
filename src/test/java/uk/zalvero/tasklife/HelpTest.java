/*
 * Robolectric tests for the help, review and sharing screens: help content fetched from a content
 * server, a single content page and its link, the first-run help, the periodic review offer, and
 * the menu's share and store links. The first-run and review screens are steered by
 * SharedPreferences flags and a run count that each test sets before launching the app through
 * Phone. Web pages are checked through the URL each WebView last loaded rather than by rendering
 * them.
 */
package uk.zalvero.tasklife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The application's default preferences, the same ones the screens read, so flags written
        // here take effect on the next launch.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the last URL handed to the WebView with the given id, which is what the shadow records
     * of a page load.
     */
    private static String url(Activity a, int webView) {
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void helpContentFromTheContentServer() throws Exception {
        // The content server's stand-in: the files of stubs/content, served on this machine.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Maps each request path to a file under stubs/content, so a request for /x is answered
        // with stubs/content/x; a missing file makes the handler throw.
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(new File("stubs/content", exchange.getRequestURI().getPath()).toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The server was bound to port 0, so the system picked a free port and the endpoint is
        // built from the port actually bound; the property points the app at this server.
        System.setProperty("content.endpoint", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // The finally block clears the property and stops the server, so later tests never see a
        // dead endpoint.
        try {
            prefs.edit().putBoolean(TaskList.FIRST_RUN, false).commit();
            Phone phone = Phone.launch();
            phone.top().findViewById(R.id.help_button).performClick();
            ContentActivity content = phone.open(ContentActivity.class);
            ListView list = content.findViewById(R.id.content_list_view);
            // The list fills in the background, so the test polls until the adapter has rows.
            Screens.waitFor(() -> list.getAdapter().getCount() > 0);
            assertEquals(2, list.getAdapter().getCount());
            ShadowLooper.idleMainLooper();
            assertTrue(Screens.texts(content).contains("Keeping a streak"));
            assertTrue(Screens.texts(content).contains("How to pick a pass percentage you can keep."));
            // An item titled for iOS must not be among the shown texts.
            assertFalse(Screens.texts(content).contains("Home screen widgets on iOS"));

            list.performItemClick(list.getChildAt(1), 1, 1);
            Intent view = phone.started().intent;
            assertEquals(ViewContentActivity.class.getName(), view.getComponent().getClassName());
            assertEquals("Choosing a target", view.getStringExtra("title"));
            // These URIs keep port 8000 whatever port the server got, so they are not built from
            // the endpoint set above.
            assertEquals("http://127.0.0.1:8000/targets.html", view.getStringExtra("uri"));
            assertEquals("http://127.0.0.1:8000/targets.html#examples", view.getStringExtra("link"));
            assertEquals("See examples", view.getStringExtra("linkName"));
        } finally {
            System.clearProperty("content.endpoint");
            server.stop(0);
        }
    }

    @Test
    public void contentPageAndItsLink() {
        // The four extras the page screen reads: its title, the page to load, and the target and
        // label of its link button.
        Intent i = new Intent().putExtra("title", "Choosing a target")
                .putExtra("uri", "http://127.0.0.1:8000/targets.html")
                .putExtra("link", "http://127.0.0.1:8000/targets.html#examples")
                .putExtra("linkName", "See examples");
        Phone phone = Phone.start(ViewContentActivity.class, i);
        ViewContentActivity view = phone.top();
        assertEquals("Choosing a target", view.getTitle().toString());
        assertEquals("http://127.0.0.1:8000/targets.html", url(view, R.id.web_view));
        Button link = view.findViewById(R.id.link_button);
        assertEquals("See examples", link.getText().toString());
        // The link button opens its URI with an ACTION_VIEW intent outside the app.
        link.performClick();
        Intent browse = phone.started().intent;
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://127.0.0.1:8000/targets.html#examples", browse.getDataString());
    }

    @Test
    public void firstRunHelpUntilNever() {
        // FIRST_RUN is not set in this test, so the launch opens the first-run help.
        Phone phone = Phone.launch();
        FirstRun first = phone.open(FirstRun.class);
        // The first-run screen shows the help page bundled in the app's assets.
        assertEquals("file:///android_asset/help.html", url(first, R.id.helpWV));
        // show_again closes the screen and leaves the flag unset, so reading it with a default of
        // true gives true and the help comes back on the next launch.
        first.findViewById(R.id.show_again).performClick();
        assertTrue(first.isFinishing());
        assertTrue(prefs.getBoolean(TaskList.FIRST_RUN, true));

        phone = Phone.launch();
        first = phone.open(FirstRun.class);
        // show_never stores false, after which a launch starts no other screen.
        first.findViewById(R.id.show_never).performClick();
        assertFalse(prefs.getBoolean(TaskList.FIRST_RUN, true));
        phone.back();

        phone = Phone.launch();
        assertNull(shadowOf((Activity) phone.top()).getNextStartedActivityForResult());
    }

    @Test
    public void helpScreensLoadTheirPages() {
        assertEquals("http://help.example/android/tasklifehelp.html",
                url(Phone.start(Help.class, new Intent()).top(), R.id.web_view));
        assertEquals("file:///android_asset/help.html",
                url(Phone.start(LocalHelp.class, new Intent()).top(), R.id.web_view));

        Phone phone = Phone.start(LocalHelpActivity.class, new Intent());
        WebView web = phone.top().findViewById(R.id.web_view);
        assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
        // The WebViewClient lets the bundled asset page load in place (false) but takes over an
        // outside URL (true) and sends it out as an ACTION_VIEW intent.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/help.html"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://help.example/more"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://help.example/more", opened.getDataString());
    }

    @Test
    public void everyTwoHundredthStartOffersAReview() {
        // Each launch here follows a count one below a multiple of 200; 199 brings up the review
        // screen.
        prefs.edit().putBoolean(TaskList.FIRST_RUN, false).putInt(TaskList.RUN_COUNT, 199).commit();
        Phone phone = Phone.launch();
        ReviewActivity review = phone.open(ReviewActivity.class);
        assertEquals("file:///android_asset/review.html", url(review, R.id.review_web_view));
        // show_again leaves the offer switched on.
        review.findViewById(R.id.review_show_again).performClick();
        assertTrue(prefs.getBoolean(TaskList.OFFER_REVIEW, true));
        phone.back();

        prefs.edit().putInt(TaskList.RUN_COUNT, 399).commit();
        phone = Phone.launch();
        // At 399 the offer shows again, and never switches it off.
        phone.open(ReviewActivity.class).findViewById(R.id.review_never_show_again).performClick();
        assertFalse(prefs.getBoolean(TaskList.OFFER_REVIEW, true));

        // At 599 the offer is switched back on so the write button can be tried; it opens the
        // store page, thanks the user and switches the offer off.
        prefs.edit().putInt(TaskList.RUN_COUNT, 599).putBoolean(TaskList.OFFER_REVIEW, true).commit();
        phone = Phone.launch();
        review = phone.open(ReviewActivity.class);
        review.findViewById(R.id.review_write).performClick();
        assertEquals("market://details?id=uk.zalvero.tasklife", phone.started().intent.getDataString());
        assertEquals("Thanks again.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean(TaskList.OFFER_REVIEW, true));

        prefs.edit().putInt(TaskList.RUN_COUNT, 799).commit();
        phone = Phone.launch();
        // At 799 the offer is off, so the launch starts nothing.
        assertNull(shadowOf((Activity) phone.top()).getNextStartedActivityForResult());
    }

    @Test
    public void recommendAndMarketLinkFromTheMenu() {
        prefs.edit().putBoolean(TaskList.FIRST_RUN, false).commit();
        Phone phone = Phone.launch();
        // Share wraps an ACTION_SEND text intent in a chooser.
        shadowOf((Activity) phone.top()).clickMenuItem(R.id.menu_share);
        Intent chooser = phone.started().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I think you'll like the Android application Task:Life"));

        // The other menu item opens a store search URI with ACTION_VIEW.
        shadowOf((Activity) phone.top()).clickMenuItem(R.id.menu_zalvero);
        Intent market = phone.started().intent;
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pub:ExampleDev", market.getDataString());
    }
}
