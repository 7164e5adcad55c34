package com.google.android.gms.ads;

/** Stand-in for the ad SDK's listener (not served here); the stand-in never calls it. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
