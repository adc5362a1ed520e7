/*
 * Drives SplashScreen through Robolectric: setup() runs onCreate, which starts the picker, and
 * receiveResult calls onActivityResult as if the picker had answered. One test answers with a real
 * 40 × 30 PNG and checks the decoded photo, the editor start and the finish; the other cancels and
 * checks that nothing starts and the splash still finishes.
 */
package com.midevex.facemask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.midevex.facemask.utils.PersonImageHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void pickedPhotoOpensTheEditorOnIt() throws Exception {
        // A file in the app's cache can be opened through a file URI by the content resolver.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "person.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent pick = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(splash).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // Width 40 shows the photo was decoded from that very file.
        assertEquals(40, PersonImageHolder.personBitmap.getWidth());
        assertEquals(FacemaskEditActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes after starting the editor, so back does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pickingNothingClosesTheApp() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent pick = shadowOf(splash).getNextStartedActivity();

        shadowOf(splash).receiveResult(pick, Activity.RESULT_CANCELED, null);

        // The pick intent was already taken from the queue, so null means no further activity
        // started.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
