package uk.zalvero.tasklife;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers the tests share for reading what a screen shows. */
final class Screens {

    private Screens() {
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Row position of the screen's list_view, as its adapter builds it. */
    static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list_view);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps row position of the screen's list_view. */
    static void tap(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list_view);
        list.performItemClick(row(activity, position), position, list.getAdapter().getItemId(position));
    }

    /** Runs the main looper until done holds, for work on a background thread; at most 5 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Every visible text in the activity's window, the snackbar's included. */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** Every view of the given class in the activity's window, in layout order. */
    static <T extends View> List<T> all(Activity activity, Class<T> type) {
        List<T> out = new ArrayList<>();
        find(activity.getWindow().getDecorView(), type, out);
        return out;
    }

    private static <T extends View> void find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) find(group.getChildAt(i), type, out);
        }
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
