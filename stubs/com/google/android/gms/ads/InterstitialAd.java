// Stand-in for the Google Play services AdMob interstitial; showing it closes it at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Marks the ad loaded at once here; AdMob loads it asynchronously.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
