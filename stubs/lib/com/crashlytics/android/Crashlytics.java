package com.crashlytics.android;

import android.util.Log;

/** Stand-in for the Crashlytics SDK (not served here): a log line stays on the device's log. */
public class Crashlytics {
    /**
     * The device log only; real Crashlytics keeps the line for its next report.
     */
    public static void log(String msg) {
        Log.w("Crashlytics", String.valueOf(msg));
    }
}
