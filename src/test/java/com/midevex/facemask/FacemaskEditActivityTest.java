/*
 * Each test opens the editor on a blank 60 × 80 photo through PersonImageHolder and drives it with
 * touch events, clicks and spinner choices, running the main looper after each so queued work
 * finishes. swipe, pinchOut and tapItem build MotionEvents by hand; count and textOnHolder inspect
 * the children of maskimage_holder_layout by exact class, so masks and text are told apart. The
 * tests cover the panels, masks, text, the colour picker, saving, the rating dialog and the exit
 * dialog.
 */
package com.midevex.facemask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.midevex.facemask.utils.PersonImageHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacemaskEditActivityTest {

    private FacemaskEditActivity activity;
    private ViewGroup holder;

    @Before
    public void openEditor() {
        // Set before the build, so the editor finds it; the first test checks the very same bitmap
        // object is shown.
        PersonImageHolder.personBitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        activity = Robolectric.buildActivity(FacemaskEditActivity.class).setup().get();
        holder = activity.findViewById(R.id.maskimage_holder_layout);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger goes down and up at the given points of the view, moving between them. */
    private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        // All events share one down time; only their event times need to rise.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // A tap sends no move, so down and up at one point stay within any touch slop.
        if (fromX != toX || fromY != toY)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /** Two fingers on a line through (x, y) move from the given distance apart to twice it. */
    private static void pinchOut(View view, float x, float y, float span) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // Pointer 0 starts span/2 left of x and pointer 1 span/2 right, so they are span
            // apart: x = 100 and span = 20 give 90 and 110.
            at[i].x = x + (i == 0 ? -span : span) / 2;
            at[i].y = y;
        }
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0].x, y, 0));
        // POINTER_DOWN carries the new pointer's index, 1, shifted into the action bits, and lists
        // both pointers.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Each finger moves out by span/2, so 90 and 110 become 80 and 120, 40 apart, which
        // ClipArt1 turns into twice the starting scale.
        at[0].x -= span / 2;
        at[1].x += span / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // The up event has one pointer; no POINTER_UP is sent, and ClipArt1 clears its pinch on
        // the up alone.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, at[0].x, y, 0));
        idle();
    }

    private static void tapItem(RecyclerView recycler, int position) {
        // findViewByPosition gives null for an item not laid out, so only positions on screen can
        // be tapped here.
        View item = recycler.getLayoutManager().findViewByPosition(position);
        // Item left and top are in the RecyclerView's coordinates, so the tap lands on the item's
        // centre.
        swipe(recycler, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f,
                item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
    }

    private void tab(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Exact class comparison, since ClipArt extends ClipArt1 and instanceof would count masks as
     * text too.
     */
    private int count(Class<?> type) {
        int n = 0;
        for (int i = 0; i < holder.getChildCount(); i++)
            if (holder.getChildAt(i).getClass() == type) n++;
        return n;
    }

    @Test
    public void editorShowsThePhotoTheMaskStripAndTheBottomBar() {
        Toolbar toolbar = activity.findViewById(R.id.edittoolbar);
        assertEquals("Edit", toolbar.getTitle().toString());
        assertEquals(PersonImageHolder.personBitmap,
                ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.person_image)).getDrawable()).getBitmap());
        RecyclerView strip = activity.findViewById(R.id.maskrecyclerView);
        // The mask strip's adapter holds 41 thumbnails.
        assertEquals(41, strip.getAdapter().getItemCount());
        assertTrue(strip.getChildCount() > 0);
        BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation);
        assertEquals("Save", bar.getMenu().findItem(R.id.imgsave).getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mask_visiblelayout).getVisibility());
    }

    @Test
    public void eachTabTogglesItsPanelAndHidesTheOther() {
        View masks = activity.findViewById(R.id.mask_visiblelayout);
        View text = activity.findViewById(R.id.textfucnt);

        tab(R.id.imgtext);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.GONE, masks.getVisibility());

        tab(R.id.imgmask);
        assertEquals(View.VISIBLE, masks.getVisibility());
        assertEquals(View.GONE, text.getVisibility());

        // A second tap on the open tab closes its panel.
        tab(R.id.imgmask);
        assertEquals(View.GONE, masks.getVisibility());
    }

    @Test
    public void thumbnailTapsStackMasksThatDragAndDeselect() {
        RecyclerView strip = activity.findViewById(R.id.maskrecyclerView);
        tapItem(strip, 2);
        tapItem(strip, 0);
        assertEquals(2, count(ClipArt.class));

        // The masks sit at children 1 and 2 of the holder, in the order of the taps.
        ClipArt first = (ClipArt) holder.getChildAt(1);
        ClipArt second = (ClipArt) holder.getChildAt(2);
        // Adding the second mask left the first deselected.
        assertFalse(first.isSelected());
        assertTrue(second.isSelected());
        // Matching a pixel shows thumbnail position 2 lays the drawable mask3.
        assertEquals(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.mask3)).getBitmap().getPixel(48, 32),
                ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(48, 32));

        float x = second.getX(), y = second.getY();
        // Down at (x+5, y+5) and up at (x+45, y+25) in holder coordinates reach the topmost mask
        // under the finger; the move of 40 and 20 is past the slop, so the mask moves by the same.
        swipe(holder, x + 5, y + 5, x + 45, y + 25);
        assertEquals(x + 40, second.getX(), 0.5f);
        assertEquals(y + 20, second.getY(), 0.5f);
        assertTrue(second.isSelected());
        // Shifting a fully opaque ARGB pixel right by 24 gives -1 by sign extension, so the mask
        // is opaque at (48, 32).
        assertEquals(-1, ((BitmapDrawable) second.getDrawable()).getBitmap().getPixel(48, 32) >> 24);

        // Two fingers around the mask's point (48, 32) go from 20 to 40 pixels apart, which should
        // double the scale.
        pinchOut(holder, second.getX() + 48, second.getY() + 32, 20);
        assertEquals(2f, second.getScaleX(), 0.01f);
        // Scaling turns about the pivot and leaves getX alone, so the position stays where the
        // drag put it.
        assertEquals(x + 40, second.getX(), 0.5f);

        // A tap at the holder's corner, away from the masks, leaves neither of them selected.
        swipe(holder, 1, 1, 1, 1);
        assertFalse(first.isSelected());
        assertFalse(second.isSelected());
    }

    private Bitmap textOnHolder() {
        // Exactly one text view must be present, which also lets the loop below end.
        assertEquals(1, count(ClipArt1.class));
        for (int i = 0; ; i++)
            if (holder.getChildAt(i).getClass() == ClipArt1.class)
                return ((BitmapDrawable) ((ClipArt1) holder.getChildAt(i)).getDrawable()).getBitmap();
    }

    @Test
    public void doneLaysTheStyledTextInPlaceOfTheLastOne() {
        tab(R.id.imgtext);
        EditText input = activity.findViewById(R.id.edittext);
        input.setText("Hello");
        ((Spinner) activity.findViewById(R.id.fontspinner)).setSelection(3);
        idle();
        ((Spinner) activity.findViewById(R.id.stylespinner)).setSelection(1);
        idle();
        // Swatch 6 is the colour the asserts below expect, 0xffef5a24.
        tapItem((RecyclerView) activity.findViewById(R.id.colorrecyclerview), 6);
        assertEquals(Typeface.BOLD, input.getTypeface().getStyle());

        activity.findViewById(R.id.doneimg).performClick();
        Bitmap hello = textOnHolder();
        // Equal width with a fresh textAsBitmap of the same text, colour and typeface shows the
        // laid bitmap is that rendering.
        assertEquals(activity.textAsBitmap("Hello", 0xffef5a24, input.getTypeface()).getWidth(), hello.getWidth());
        boolean orange = false;
        for (int x = 0; x < hello.getWidth(); x++)
            for (int y = 0; y < hello.getHeight(); y++)
                orange |= hello.getPixel(x, y) == 0xffef5a24;
        // At least one pixel must carry the chosen colour exactly.
        assertTrue(orange);
        assertEquals(View.GONE, activity.findViewById(R.id.textfucnt).getVisibility());

        // With empty input Done falls back to the string textstyltext, and textOnHolder still
        // finds a single text view, so the new one replaced the old.
        input.setText("");
        activity.findViewById(R.id.doneimg).performClick();
        assertEquals(activity.textAsBitmap(activity.getString(R.string.textstyltext), 0xffef5a24,
                input.getTypeface()).getWidth(), textOnHolder().getWidth());
    }

    @Test
    public void firstSwatchPicksAnyColour() {
        tab(R.id.imgtext);
        EditText input = activity.findViewById(R.id.edittext);
        RecyclerView swatches = activity.findViewById(R.id.colorrecyclerview);

        // Swatch 0 opens the ColorPickerDialog instead of setting a colour.
        tapItem(swatches, 0);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The custom frame's first child is the picker's LinearLayout, whose children are the
        // preview, then red, green and blue.
        ViewGroup bars = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((SeekBar) bars.getChildAt(1)).setProgress(255);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Setting red to 255 and pressing OK gives 0xffff0000, so the opening text colour was
        // opaque with green and blue at 0.
        assertEquals(0xffff0000, input.getCurrentTextColor());

        tapItem(swatches, 0);
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        bars = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((SeekBar) bars.getChildAt(2)).setProgress(255);
        // Moving green changes the text before any button is pressed, through the one-argument
        // callback: red and green full give 0xffffff00.
        assertEquals(0xffffff00, input.getCurrentTextColor());
        picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel restores the colour the picker opened on.
        assertEquals(0xffff0000, input.getCurrentTextColor());
    }

    /**
     * Clicking the save tab runs the save; the next started activity is the final screen, or null
     * when none started.
     */
    private Intent save() {
        tab(R.id.imgsave);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void saveWritesTheJpegAndTheFinalScreenShowsIt() {
        // With no active network ConnectionDetector reports offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapItem((RecyclerView) activity.findViewById(R.id.maskrecyclerView), 0);

        Intent next = save();
        assertFalse(((ClipArt) holder.getChildAt(1)).isSelected());
        assertEquals("Image saved successfully", ShadowToast.getTextOfLatestToast());
        // The saved file is also handed to the media scanner under the same path.
        assertEquals(next.getStringExtra("final_image_path"), ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(FinalScreenActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("final_image_path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Face Mask"), saved.getParentFile());
        // The name is Image-, six digits, an underscore, six digits and .jpg.
        assertTrue(saved.getName().matches("Image-\\d{6}_\\d{6}\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // The JPEG has the holder's size, so the holder's area is what gets saved.
        assertEquals(holder.getWidth(), jpeg.getWidth());
        assertEquals(holder.getHeight(), jpeg.getHeight());

        FinalScreenActivity finalScreen = Robolectric.buildActivity(FinalScreenActivity.class, next).setup().get();
        ImageView shown = finalScreen.findViewById(R.id.final_image);
        // The final screen decodes the same file.
        assertEquals(jpeg.getHeight(), ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void saveThatCannotWriteStaysInTheEditor() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Face Mask");
        // delete succeeds only on an existing empty folder; a plain file then takes its name, so
        // the save cannot write there.
        assertTrue(dir.delete() && dir.createNewFile());

        // A failed save starts no activity.
        assertNull(save());
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thirdOnlineSaveAsksForARating() {
        // With the default network up, the first two saves reach the final screen and the third
        // shows the rating dialog instead.
        assertNotNull(save());
        assertNotNull(save());
        assertNull(save());
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());

        // Rating opens the store page of the package.
        rate.findViewById(R.id.ivRateUs).performClick();
        assertEquals(Uri.parse("market://details?id=com.midevex.facemask"), shadowOf(activity).getNextStartedActivity().getData());
        save();
        save();
        // After rating, a third save in the same editor goes straight to the final screen.
        assertNotNull(save());

        // "Never show" holds in a later editor too, where the rating above is forgotten.
        openEditor();
        save();
        save();
        assertNull(save());
        // Never show is chosen in a fresh editor; a later fresh editor then saves three times
        // without asking.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNeverShow).performClick();
        openEditor();
        save();
        save();
        assertNotNull(save());
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Back opens the exit dialog rather than closing.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit?", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());

        ((Button) dialog.findViewById(R.id.btn_cancel)).performClick();
        // Cancel closes the dialog and keeps the activity running.
        assertFalse(activity.isFinishing());

        ((Toolbar) activity.findViewById(R.id.edittoolbar)).getChildAt(1).performClick();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit)).performClick();
        // Exit from the dialog opened by the toolbar finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
