package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's request (no registry serves the SDK); it carries nothing.
 */
public class AdRequest {

    public static class Builder {
        /**
         * This builder gives an empty request; the SDK's builder also takes targeting such as
         * keywords.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
