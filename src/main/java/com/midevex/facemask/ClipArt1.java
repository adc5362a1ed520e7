/*
 * All touch state lives in fields that onTouchEvent fills on the down and pointer-down events and
 * reads on later moves, so one gesture's events must arrive in order. Selection is the view's own
 * selected flag: the constructor and every down set it, disableAll clears it, and onDraw reads it.
 */
package com.midevex.facemask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * One picture laid on the photo (the text; ClipArt, the masks, builds on it). One finger drags it,
 * two fingers pinch it to another size, and while it is selected a frame shows around it. A tap
 * without a drag performs its click.
 */
public class ClipArt1 extends ImageView {

    private final Paint framePaint = new Paint();
    private final int touchSlop;
    private boolean dragged;
    /**
     * offsetX and offsetY are the view's position minus the raw down point, so adding them to a
     * later raw point keeps the same spot of the view under the finger.
     */
    private float downRawX, downRawY, offsetX, offsetY;
    /**
     * pinchSpacing is 0 when no pinch runs; while it is not 0 a lone finger moves nothing, and
     * only ACTION_UP sets it back to 0.
     */
    private float pinchSpacing, pinchScale;

    public ClipArt1(Context context, Bitmap bitmap) {
        super(context);
        setImageBitmap(bitmap);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setColor(Color.WHITE);
        // A finger that stays within this many pixels of the down point still counts as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setSelected(true);
    }

    public void disableAll() {
        setSelected(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 2-pixel stroke is centred on a rectangle inset by 1, so it lies wholly inside the
        // view.
        if (isSelected())
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setSelected(true);
                dragged = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                offsetX = getX() - downRawX;
                offsetY = getY() - downRawY;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    pinchSpacing = spacing(event);
                    // The pinch scales from the scale already set, so a second pinch carries on
                    // from the first.
                    pinchScale = getScaleX();
                    // Marking the gesture as dragged keeps the lift after a pinch from counting as
                    // a click.
                    dragged = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    if (pinchSpacing > 0) {
                        // For example, a pinch that starts 20 pixels apart at scale 1.5 and
                        // reaches 40 pixels sets scale 3.
                        float scale = pinchScale * spacing(event) / pinchSpacing;
                        setScaleX(scale);
                        setScaleY(scale);
                    }
                } else if (pinchSpacing == 0) {
                    if (Math.abs(event.getRawX() - downRawX) > touchSlop
                            || Math.abs(event.getRawY() - downRawY) > touchSlop)
                        dragged = true;
                    if (dragged) {
                        setX(event.getRawX() + offsetX);
                        setY(event.getRawY() + offsetY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                pinchSpacing = 0;
                if (!dragged) {
                    // The activity's click listener deselects every clip art; the tapped one
                    // stays selected.
                    performClick();
                    setSelected(true);
                }
                break;
        }
        // Consuming every event, the down included, makes this view receive the rest of the
        // gesture.
        return true;
    }

    /**
     * The distance between the first two fingers, in the parent's pixels.
     */
    private float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        // Pointer coordinates are in the view's unscaled units, so multiplying by the scale keeps
        // the start and current spacing comparable while the scale changes: fingers 10 units apart
        // at scale 2 give 20.
        return (float) Math.hypot(dx, dy) * getScaleX();
    }
}
