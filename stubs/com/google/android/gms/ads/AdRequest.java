// Stand-in for Google's AdRequest (ads are not rebuilt): a plain request from its Builder.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Device id is ignored here, unlike the real builder.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
