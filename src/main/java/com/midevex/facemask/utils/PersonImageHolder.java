/*
 * A single static field, shared by every activity in the process.
 */
package com.midevex.facemask.utils;

import android.graphics.Bitmap;

/**
 * Hands the picked photo from SplashScreen to FacemaskEditActivity.
 */
public class PersonImageHolder {

    public static Bitmap personBitmap;
}
