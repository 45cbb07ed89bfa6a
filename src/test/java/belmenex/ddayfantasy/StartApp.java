/*
 * Launches MainActivity under Robolectric and lets three simulated seconds pass so it can start
 * its next screen. It then checks that this screen is ddaylist and builds ddaylist from the
 * captured intent. Finally it renders ddaylist's window at 1080 by 1920 and writes the image as a
 * PNG.
 */
package belmenex.ddayfantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as the launcher does and saves its first screen to target/start-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the main looper forward three seconds fires any start scheduled within that
        // time, so it is recorded before the next line reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // This is null if nothing was started, and then the next line throws.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ddaylist.class.getName(), next.getComponent().getClassName());
        // Building from the captured intent passes on whatever extras MainActivity set.
        ddaylist list = Robolectric.buildActivity(ddaylist.class, next).setup().get();
        View v = list.getWindow().getDecorView();
        // The view is measured and laid out at exactly the bitmap's size so drawing fills the
        // whole 1080 by 1920 image.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels into the bitmap.
        v.draw(new Canvas(b));
        File f = new File("target/start-screen.png");
        // The target directory must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(f.exists());
    }
}
