/*
 * Runs App from the launcher intent under Robolectric with native graphics. It settles the main
 * looper, lays the window out at 720×1280, and prints every non-empty text on screen. It then
 * draws the window into a bitmap and writes it as a PNG.
 */
package academy.triangle.learnsolidworks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): launches the launcher activity in Robolectric, the way a device
 * would, on the store that -Dfirestore.seed names, prints the texts on screen and saves
 * target/app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Creates and attaches Picasso's content provider before App starts, as an installed app
        // would have it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        Activity app = Robolectric.buildActivity(App.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = app.getWindow().getDecorView();
        // Exact specs fix the screen at 720×1280; the decor view has no size until it is measured
        // and laid out.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        for (String text : Fixtures.texts(screen)) {
            if (!text.isEmpty()) System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if the target
        // directory is missing.
        try (FileOutputStream png = new FileOutputStream("target/app.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screenshot: target/app.png");
    }
}
