package com.raldetor.jsv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: with the stand-in web service running, launches MainActivity as the
 * host would, prints the texts the screen shows and saves a screenshot to target/main-screen.png.
 * It is left out of the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends JsvTestBase {

    @Test
    public void run() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View screen = main.getWindow().getDecorView();
        ImageView card = main.findViewById(R.id.thumbnail);
        waitFor(() -> card.getDrawable() != null);
        for (String text : texts(screen)) {
            System.out.println("SCREEN: " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT: " + file.getAbsolutePath());
    }
}
