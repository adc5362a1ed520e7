/*
 * Wraps the caller's ColorClickListener in a MaskClickListener and hands it to
 * MaskItemTouchListener, which finds the tapped child and its adapter position; the long-press
 * method is left empty.
 */
package com.midevex.facemask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reports a tap on a colour swatch; a long press means nothing there.
 */
public class ColorItemTouchListener extends MaskItemTouchListener {

    public interface ColorClickListener {
        void onClick(View view, int position);
    }

    public ColorItemTouchListener(Context context, RecyclerView recyclerView, final ColorClickListener clickListener) {
        super(context, recyclerView, new MaskClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position is the adapter position of the swatch under the finger.
                clickListener.onClick(view, position);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        });
    }
}
