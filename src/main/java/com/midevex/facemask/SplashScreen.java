/*
 * The ad is requested only when ConnectionDetector reports a network, so interstitialAd stays null
 * offline; it sits in a static field for the editor to read later. The picker starts only on a
 * first creation, not when the activity is rebuilt with saved state. onActivityResult decodes the
 * pick into PersonImageHolder before starting the editor and finishes the splash in every case.
 */
package com.midevex.facemask;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.midevex.facemask.utils.ConnectionDetector;
import com.midevex.facemask.utils.PersonImageHolder;

import java.io.InputStream;

/**
 * The launcher: loads the ad that the editor shows on save, lets the user pick a photo and opens
 * the editor on it. Picking nothing closes the app.
 */
public class SplashScreen extends AppCompatActivity {

    private static final int PICK_IMAGE = 1;

    /**
     * Null until an onCreate with a network assigns it, so a reader has to check for null.
     */
    public static InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (new ConnectionDetector(this).isConnectingToInternet()) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitialAd_entry_save));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        if (savedInstanceState == null) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a null intent or an intent without data skips straight to finish(), which
        // closes the app.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                PersonImageHolder.personBitmap = BitmapFactory.decodeStream(in);
                in.close();
                startActivity(new Intent(SplashScreen.this, FacemaskEditActivity.class));
            } catch (Exception e) {
                Log.e("SplashScreen", "the picked image could not be read", e);
            }
        }
        finish();
    }
}
