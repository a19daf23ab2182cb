/*
 * Finishes CountryListActivity once the interstitial ad is closed, so the activity's exit follows
 * the ad's dismissal.
 */
package com.lorlerix.myanthem;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

 class InterstitialCloseListener extends AdListener {
     final CountryListActivity activity;

    InterstitialCloseListener(final CountryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        Log.i("com.lorlerix.myanthem.CountryListActivity.LOG", "Interstitial add closed. Finish activity!");
        this.activity.finish();
    }
}
