/*
 * Handles the broadcast that ends a download of all anthems by logging it, sending an analytics
 * event and showing a short toast; it changes no app state.
 */
package com.lorlerix.myanthem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;


public class DownloadAllAnthemsFinishReceiver extends BroadcastReceiver {
    final CountryPagerActivity activity;

    public DownloadAllAnthemsFinishReceiver(CountryPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //log that downloading all anthems has finished
        Log.d("com.lorlerix.myanthem.CountryPagerActivity.LOG",
                "DownloadAllAnthemsFinishReceiver: Downloading all anthems finalized!");

        //send GoogleAnalytics event that all anthems have been downloaded
        activity.trackEvent("Countries",
                "Download all anthems",
                "Finish",
                0);

        // The toast is built from the held activity's application context, not from the context
        // passed to onReceive.
        Toast.makeText(activity.getApplicationContext(),
                "Downloading all anthems finalized!",
                Toast.LENGTH_SHORT).show();
    }
}
