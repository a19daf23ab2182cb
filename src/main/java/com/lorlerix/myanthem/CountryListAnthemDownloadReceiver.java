/*
 * Handles the download service's finish broadcast for the list screen. A missing or 0x00FFFFFF id
 * means an error or stop, which clears the playing country and shows any message; a real id starts
 * playback of the downloaded file and marks the player state. The play state lives in CountryBank,
 * and rows are redrawn through the activity's refreshFragment.
 */
package com.lorlerix.myanthem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lorlerix.myanthem.data.AudioPlayer;
import com.lorlerix.myanthem.data.Country;
import com.lorlerix.myanthem.data.CountryBank;
import com.lorlerix.utils.ToastStyler;

public class CountryListAnthemDownloadReceiver extends BroadcastReceiver {
    /**
     * Held for its application context, refreshFragment and trackEvent.
     */
    final CountryListActivity activity;

    public CountryListAnthemDownloadReceiver(CountryListActivity countryListActivity) {
        this.activity = countryListActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the extra is missing, the id falls back to the no-country marker. That case is
        // handled as an error or stop broadcast.
        int countryId = intent.getIntExtra("com.lorlerix.myanthem.AnthemDownloaderService.CountryID", 0x00FFFFFF);
        // 0x00FFFFFF means no specific country
        if (countryId == 0x00FFFFFF) {
            String errorMessage = intent.getStringExtra("com.lorlerix.myanthem.AnthemDownloaderService.ErrorMessage");
            if (errorMessage != null) {
                // When there is no message, only the play state is reset.
                Toast t = Toast.makeText(this.activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
                ToastStyler.style(t.getView());
                t.show();
            }
            // Clearing the playing country before the refresh lets every row redraw without a
            // playing marker.
            CountryBank.getInstance(this.activity.getApplicationContext()).setPlayingCountryId(0x00FFFFFF);
            this.activity.refreshFragment();
            return;
        }
        // A null path with a real id is handled below as a play failure.
        String downloadPath = intent.getStringExtra("com.lorlerix.myanthem.AnthemDownloaderService.DownloadPath");
        Country country = CountryBank.getInstance(this.activity.getApplicationContext()).getCountryById(countryId);
        // The success toast appears only when isDownloaded is true.
        boolean newDownload = intent.getBooleanExtra("com.lorlerix.myanthem.AnthemDownloaderService.isDownloaded", false);
        if (newDownload) {
            Toast.makeText(this.activity.getApplicationContext(), "Anthem download successful!", Toast.LENGTH_SHORT).show();
        }
        if (downloadPath != null) {
            AudioPlayer.getInstance(this.activity.getApplicationContext()).play(downloadPath);
            // Level 13 is one of the two levels the adapter does not track, so after the refresh
            // this row no longer drives the spinner.
            CountryBank.getInstance(this.activity.getApplicationContext()).setPlayerState(13);
            this.activity.refreshFragment();
        } else {
            // The failure path clears the play state first, then warns with a styled toast.
            CountryBank.getInstance(this.activity.getApplicationContext()).setPlayingCountryId(0x00FFFFFF);
            this.activity.refreshFragment();
            Toast t = Toast.makeText(this.activity.getApplicationContext(), "Unable to play anthem! Please contact developer", Toast.LENGTH_SHORT);
            ToastStyler.style(t.getView());
            t.show();
        }
        // country is dereferenced here without a null check, so the id must be known to
        // CountryBank.
        Log.i("com.lorlerix.myanthem.CountryListActivity.LOG", "Brodcast received! Download anthem path: " + downloadPath + " for country: " + country.getCountryName());
        // The country id doubles as the event's numeric value.
        this.activity.trackEvent("Countries", "Anthem download finish", country.getCountryName(), country.getId());
    }
}
