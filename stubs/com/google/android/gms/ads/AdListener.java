/*
 * Stand-in for the ad service's AdListener (no ad server here): only the members the app calls.
 * InterstitialAd never loads an ad, so neither callback is ever called by it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
