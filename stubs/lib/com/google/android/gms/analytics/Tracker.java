package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for the analytics SDK's tracker (not served here): it sends no hit anywhere. */
public class Tracker {
    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
