package com.appbrain;

import android.content.Context;

/** Stand-in for the AppBrain SDK (not served here): no remote settings, so every key is absent. */
public class AppBrain {
    public static class RemoteSettings {
        public String get(String key) {
            return null;
        }
    }

    private static final RemoteSettings SETTINGS = new RemoteSettings();

    public static void init(Context context) {
    }

    public static void addTestDevice(String deviceId) {
    }

    public static RemoteSettings getSettings() {
        return SETTINGS;
    }
}
