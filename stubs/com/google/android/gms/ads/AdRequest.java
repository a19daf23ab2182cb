// Stand-in for the Google Play services AdMob ad request; the placeholder ads need nothing from it.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * The device id is ignored here, whereas AdMob's builder records it as a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
