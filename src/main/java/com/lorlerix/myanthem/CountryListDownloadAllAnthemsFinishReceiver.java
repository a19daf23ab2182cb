/*
 * Reports that downloading every anthem has finished by logging it, sending an analytics event and
 * showing a short toast on the list screen.
 */
package com.lorlerix.myanthem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;


public class CountryListDownloadAllAnthemsFinishReceiver extends BroadcastReceiver {
    /**
     * Kept only for its application context and trackEvent.
     */
    final CountryListActivity activity;

    public CountryListDownloadAllAnthemsFinishReceiver(CountryListActivity countryListActivity) {
        this.activity = countryListActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("com.lorlerix.myanthem.CountryListActivity.LOG", "DownloadAllAnthemsFinishReceiver: Downloading all anthems finalized!");
        // Matches the "Start" event that is sent when the drawer menu option is picked.
        this.activity.trackEvent("Countries", "Download all anthems", "Finish", 0);
        // This receiver only reports the result and does not refresh the list.
        Toast.makeText(this.activity.getApplicationContext(), "Downloading all anthems finalized!", Toast.LENGTH_SHORT).show();
    }
}
