/*
 * Adds no behaviour of its own: the constructor passes the context and bitmap straight to
 * ClipArt1, which lays out, draws and moves the view.
 */
package com.midevex.facemask;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One mask laid on the photo. It behaves as ClipArt1; the two types let the editor deselect the
 * masks alone (disableAllClipArts) or every clip art (disableall2).
 */
public class ClipArt extends ClipArt1 {

    public ClipArt(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }
}
