/*
 * A single Robolectric run at a 360 by 640 dp mdpi screen with native graphics that reports what
 * the launched app shows and asserts nothing.
 */
package app.book.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher with the shipped sample project, prints what the screen shows
 * and writes target/app-screen.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHarness.start();
        View root = activity.getWindow().getDecorView();
        System.out.println("== Texts on screen");
        for (String text : AppHarness.texts(root)) {
            System.out.println(text);
        }
        System.out.println("== Page shown in the web view");
        for (String html : AppHarness.pages(root)) {
            // Drops style and script blocks together with their contents, and \1 makes each block
            // end at its own closing tag. Remaining tags become spaces and runs of whitespace
            // collapse, so only the visible page text is printed.
            System.out.println(html.replaceAll("(?s)<(style|script)[^>]*>.*?</\\1>", "")
                    .replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        }
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not already exist; PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/app-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: target/app-screen.png");
    }
}
