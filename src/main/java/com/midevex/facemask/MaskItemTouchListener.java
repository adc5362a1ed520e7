/*
 * A GestureDetector sees every intercepted event that lands on a child. Its tap callback only
 * returns true, so the click is reported from onInterceptTouchEvent with the child under the
 * lifting finger, while the long press is reported from the detector's own callback. Returning
 * false every time leaves scrolling and item touches to the RecyclerView.
 */
package com.midevex.facemask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap and a long press on an item of a RecyclerView, with the item's view and adapter
 * position. It only watches: the touches still reach the items.
 */
public class MaskItemTouchListener implements RecyclerView.OnItemTouchListener {

    public interface MaskClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    private final GestureDetector gestureDetector;
    private final MaskClickListener clickListener;

    public MaskItemTouchListener(Context context, final RecyclerView recyclerView, final MaskClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true only marks the tap; the click is sent from onInterceptTouchEvent,
                // where the child under the point is at hand.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // getChildAdapterPosition can give RecyclerView.NO_POSITION for a child whose
                    // adapter position is not known.
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The child is looked up first, so events off every item never reach the detector.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, recyclerView.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
