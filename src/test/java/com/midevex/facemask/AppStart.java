/*
 * Follows a user's path: builds SplashScreen, takes the pick intent it started, answers it with a
 * file URI, then builds the editor from the intent the splash started next. It waits for the mask
 * strip's first thumbnail, then draws the window's decor view into one bitmap twice and writes
 * that bitmap.
 */
package com.midevex.facemask;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric as a phone would, answers the photo picker with the file named
 * by -Dphoto and writes a PNG of the screen that results to -Dscreen (target/screen.png). Run it
 * with -Dtest=AppStart; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent pick = shadowOf(splash).getNextStartedActivity();
        shadowOf(splash).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(System.getProperty("photo")))));
        Activity editor = Robolectric.buildActivity(FacemaskEditActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();

        // Glide loads the thumbnails on its own threads: let the main looper run until they show.
        RecyclerView strip = editor.findViewById(R.id.maskrecyclerView);
        // At most 200 rounds of 50 ms, about ten seconds, before drawing whatever has loaded.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable first = strip.getChildCount() == 0 ? null
                    : ((ImageView) strip.getChildAt(0).findViewById(R.id.image1)).getDrawable();
            // A drawable of a class other than plain BitmapDrawable is taken as the loaded image
            // having replaced the placeholder.
            if (first != null && first.getClass() != BitmapDrawable.class) break;
            Thread.sleep(50);
        }

        View screen = editor.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, fixed by the configured screen.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Glide fades the thumbnails in from the placeholder from their first drawing on.
        screen.draw(new Canvas(shot));
        // One more second on the main looper lets the fade finish; the second drawing then paints
        // over the first in the same bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(shot));
        // Without -Dscreen the PNG goes to target/screen.png.
        FileOutputStream out = new FileOutputStream(System.getProperty("screen", "target/screen.png"));
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
