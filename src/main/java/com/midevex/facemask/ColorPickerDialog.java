/*
 * The colour being built lives in one field: each slider rewrites its own eight bits of it,
 * repaints the preview and calls the one-argument listener method, so the caller sees every change
 * before a button is pressed. OK then passes that field with true, while Cancel passes the opening
 * colour with false, so a caller that applied the live colours can put the first one back.
 */
package com.midevex.facemask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks a colour with three sliders, red, green and blue, over a preview that opens on the given
 * colour. Each slider move reports the colour at once, OK reports the chosen one and Cancel the
 * one it opened on.
 */
public class ColorPickerDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);

        void onColorSelected(int color, Boolean positiveResult);
    }

    private final AlertDialog dialog;
    private int color;

    public ColorPickerDialog(Context context, final int initialColor, final OnColorSelectedListener listener) {
        color = initialColor;
        // 16 dp in pixels; at density 2 the padding is 32 and the preview and each slider are 96
        // pixels tall.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        final View preview = new View(context);
        preview.setBackgroundColor(color);
        layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, 3 * padding);

        // Red, green and blue lie at these bit offsets of an ARGB colour.
        for (final int shift : new int[]{16, 8, 0}) {
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            // For colour 0xff336699 the green slider (shift 8) starts at 0x66, that is 102.
            bar.setProgress((color >> shift) & 0xff);
            // Each slider takes the colour it sets, where the system can tint it (API 21 on; the
            // app runs from API 14).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The tint is opaque with only this slider's channel full: shift 16 gives
                // 0xffff0000.
                ColorStateList tint = ColorStateList.valueOf(0xff000000 | (0xff << shift));
                bar.setProgressTintList(tint);
                bar.setThumbTintList(tint);
            }
            // The listener is set after the starting progress, so filling in the sliders reports
            // nothing.
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only this channel's bits change, alpha included in the untouched bits:
                    // setting green to 255 on 0xff336699 clears 0x6600 and gives 0xff33ff99.
                    color = (color & ~(0xff << shift)) | (progress << shift);
                    preview.setBackgroundColor(color);
                    listener.onColorSelected(color);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, 3 * padding);
        }

        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onColorSelected(color, true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // initialColor is final and never changed, so Cancel reports the opening
                        // colour whatever the sliders did.
                        listener.onColorSelected(initialColor, false);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
