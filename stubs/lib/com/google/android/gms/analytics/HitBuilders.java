package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the analytics SDK's hit builders (not served here): a screen view is its fields. */
public class HitBuilders {
    public static class ScreenViewBuilder {
        /**
         * Starts empty; the SDK's builder presets "&t" to "screenview".
         */
        private final Map<String, String> fields = new HashMap<>();

        public ScreenViewBuilder set(String name, String value) {
            fields.put(name, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }
}
