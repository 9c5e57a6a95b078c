/*
 * Walks the app's screen chain under Robolectric. It starts the launcher activity, waits until
 * that activity starts another, saves a picture of the current screen, and then builds the next
 * activity from the captured intent. The walk ends when a screen starts nothing within the wait,
 * and it follows only the first activity each screen starts.
 */
package eu.telridor.android.elementaljewels;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import eu.telridor.android.elementaljewels.activity.LoaderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the program in Robolectric, its host here: the launcher, then each screen that the one
 * before starts, printing its name and writing its picture to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The host's part: Robolectric's MediaPlayer plays only what it has media info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        while (activity != null) {
            System.out.println(activity.getClass().getSimpleName());
            final Intent next = waitForNext(activity);
            // The picture is taken after the wait, so it shows the screen after its delayed posts
            // have run.
            png(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
            // The next activity is built from the intent itself, so its extras arrive; this needs
            // an explicit intent that names a component.
            activity = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /**
     * Returns the first intent the activity starts, or null if it starts none.
     */
    static Intent waitForNext(Activity activity) throws InterruptedException {
        // At most 100 rounds of 100 ms looper time, up to ten seconds of app time per screen; the
        // short real sleep lets work on other threads post back before the next idle.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            final Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Writes the view's picture to target/screens/name.png. */
    static void png(View root, String name) throws Exception {
        // The view must already be laid out, because createBitmap throws for a zero width or
        // height.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        final File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists, and that result is ignored.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
