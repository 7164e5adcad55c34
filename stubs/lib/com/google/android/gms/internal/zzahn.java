package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Play services helper that runs work on the main thread (not served here). */
public class zzahn {
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
