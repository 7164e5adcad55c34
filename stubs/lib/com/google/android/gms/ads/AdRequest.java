package com.google.android.gms.ads;

/** Stand-in for the ad SDK's request (not served here); it carries nothing, since no ad loads. */
public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
