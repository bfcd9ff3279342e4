/*
 * Builds MainActivity through its lifecycle under Robolectric and runs the main looper's queued
 * work. It then lays out the window's decor view at a fixed pixel size and draws it into a bitmap.
 * The printed texts come from a depth-first walk of the visible view tree. The last lines show the
 * values TouchManager reports for root and touch mode once the start-up work has run.
 */
package br.com.calsalix.filetimestamp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start, as the launcher does it: run by the README's start command (mvn test
 * -Dtest=AppRun). It writes target/screen.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void start() throws Exception {
        new File("/data/data/br.com.calsalix.filetimestamp").mkdirs();
        // AsyncTask work then runs on the calling thread instead of a background executor, so
        // tasks started during start-up finish within the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup drives the activity through create, start, resume and making it visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs messages posted to the main thread, such as the fragment transaction committed in
        // onCreate.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // 1080 by 1920 pixels matches the 360 by 640 dp xxhdpi qualifiers in @Config, at 3 pixels
        // per dp.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + activity.getTitle());
        printTexts(decor);
        System.out.println("Saved: root=" + TouchManager.isRooted() + " touch=" + TouchManager.getTouchMode());
        System.out.println("Screen: target/screen.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and contents are printed;
        // empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
