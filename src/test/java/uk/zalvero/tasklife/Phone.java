package uk.zalvero.tasklife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The tests' stand-in for Android's activity stack: it starts the app from its launch intent,
 * starts what a screen asks for, and hands a finished screen's result back to its caller (before
 * the caller restarts, as Android does for a stopped activity).
 */
final class Phone {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Deque<IntentForResult> requests = new ArrayDeque<>();

    static Phone launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(TaskList.class.getName(), launch.getComponent().getClassName());
        Phone phone = new Phone();
        phone.screens.push(Robolectric.buildActivity(TaskList.class, launch).setup());
        ShadowLooper.idleMainLooper();
        return phone;
    }

    /** Starts a screen by its intent, as another app or the system would. */
    static <T extends Activity> Phone start(Class<T> screen, Intent intent) {
        Phone phone = new Phone();
        phone.screens.push(Robolectric.buildActivity(screen, intent.setClass(
                RuntimeEnvironment.getApplication(), screen)).setup());
        ShadowLooper.idleMainLooper();
        return phone;
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T top() {
        return (T) screens.peek().get();
    }

    /** The intent the top screen started last, taken off the queue. */
    IntentForResult started() {
        IntentForResult next = shadowOf(screens.peek().get()).getNextStartedActivityForResult();
        assertNotNull("no activity was started", next);
        return next;
    }

    /** Opens the screen that the top one asked for last, which must be of the given class. */
    <T extends Activity> T open(Class<T> screen) {
        IntentForResult next = started();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        ActivityController<? extends Activity> caller = screens.peek();
        caller.pause();
        requests.push(next);
        screens.push(Robolectric.buildActivity(screen, next.intent).setup());
        caller.stop();
        // Robolectric keeps managed cursors aside; Android deactivates them on stop.
        for (Cursor c : shadowOf(caller.get()).getManagedCursors()) c.deactivate();
        ShadowLooper.idleMainLooper();
        return top();
    }

    /** The top screen has finished: its caller gets the result and comes back to the front. */
    <T extends Activity> T back() {
        ActivityController<? extends Activity> done = screens.pop();
        IntentForResult request = requests.pop();
        int resultCode = shadowOf(done.get()).getResultCode();
        Intent data = shadowOf(done.get()).getResultIntent();
        done.pause().stop().destroy();
        ActivityController<? extends Activity> caller = screens.peek();
        if (request.requestCode >= 0) {
            shadowOf(caller.get()).receiveResult(request.intent, resultCode, data);
        }
        // ...and requeries them on restart.
        for (Cursor c : shadowOf(caller.get()).getManagedCursors()) c.requery();
        caller.restart().resume();
        ShadowLooper.idleMainLooper();
        return top();
    }

    /** Long-presses a row of the list and picks an item of its context menu. */
    static void contextMenu(ListView list, int position, String item) {
        ShadowLooper.idleMainLooper();
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(item)) {
                shadowOf(menu).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** Answers Yes to the confirmation dialog showing now. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
