/*
 * Brings up whichever activity the package's launch intent names and reports what a user would
 * first see. It prints the title, every non-empty visible text and the options menu titles. It
 * then draws the window at a fixed size into a bitmap and writes that to a PNG file.
 */
package uk.zalvero.tasklife;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, from its launch intent, under Robolectric (the phone here).
 * Prints the texts on screen and the action bar's menu, and saves the window as target/start.png.
 * Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent names the launcher activity, whose class is loaded
        // by name and checked to be an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through its start-up lifecycle until it is visible. Idling
        // the main looper then runs work posted during start-up before the screen is read.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        ShadowLooper.idleMainLooper();

        System.out.println("Started " + screen.getSimpleName() + ": " + activity.getTitle());
        View decor = activity.getWindow().getDecorView();
        for (String text : Screens.texts(activity)) {
            if (!text.isEmpty()) System.out.println("text: " + text);
        }
        // A PopupMenu is built only to obtain an empty Menu, which the activity's
        // onCreateOptionsMenu then fills.
        Menu menu = new PopupMenu(activity, decor).getMenu();
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }

        // The decor view is measured and laid out at exactly 480 × 800, the bitmap's size, so the
        // drawing fills it.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory. For PNG the quality of 100 is ignored,
        // since the format is lossless.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
