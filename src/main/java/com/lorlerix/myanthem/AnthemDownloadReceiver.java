package com.lorlerix.myanthem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lorlerix.utils.ToastStyler;
import com.lorlerix.myanthem.data.AudioPlayer;
import com.lorlerix.myanthem.data.Country;
import com.lorlerix.myanthem.data.CountryBank;

/**
 * Handles the result broadcast from AnthemDownloaderService. On error it clears the playing state;
 * otherwise it plays the file and gives the spinner its stop state.
 */
public class AnthemDownloadReceiver extends BroadcastReceiver {
    final CountryPagerActivity activity;

    public AnthemDownloadReceiver(CountryPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context,
                          Intent intent) {
        //read from intent the country id
        int countryId = intent.getIntExtra("com.lorlerix.myanthem.AnthemDownloaderService.CountryID", 0x00FFFFFF);

        //check if the country id is valid, else there was an error during anthem download
        if (countryId == 0x00FFFFFF) {
            //read the error message from the Intent
            String errorMessage = intent.getStringExtra("com.lorlerix.myanthem.AnthemDownloaderService.ErrorMessage");
            // An error broadcast may carry no message. The state is still reset below either way.
            if (errorMessage != null) {
                //initialize the Toast
                Toast toast = Toast.makeText(activity.getApplicationContext(),
                        errorMessage,
                        Toast.LENGTH_LONG);
                // Styling is applied before show(), and only the error Toasts get it.
                ToastStyler.style(toast.getView());

                //show the Toast
                toast.show();
            }

            //reset the playing country
            CountryBank.getInstance(activity.getApplicationContext())
                    .setPlayingCountryId(0x00FFFFFF);

            //change to normaland refresh the country grid
            activity.refreshCurrentFragment(0);
        } else {
            //read path to downloaded file from the intent
            String downloadPath = intent.
                    getStringExtra("com.lorlerix.myanthem.AnthemDownloaderService.DownloadPath");

            //get the country for whose id is set in intent
            Country country = CountryBank.getInstance(activity.getApplicationContext()).
                    getCountryById(countryId);

            //check if the anthem was downloaded
            Boolean isDownloaded = intent.
                    getBooleanExtra("com.lorlerix.myanthem.AnthemDownloaderService.isDownloaded", false);

            //check if the anthem was actually downloaded to show Toast saying so!
            if (isDownloaded) {
                //initialize the Toast
                Toast.makeText(activity.getApplicationContext(),
                        "Anthem download successful!",
                        Toast.LENGTH_SHORT).show();
            }

            // A valid country id without a path means there is no file to play, so playback is
            // skipped and the state is reset as on error.
            if (downloadPath != null) {
                //play the audio file from the path
                AudioPlayer.getInstance(activity.getApplicationContext()).
                        play(downloadPath);

                //change to spinner drawable in the middle of the flag
                CountryBank.getInstance(activity.getApplicationContext()).
                        setPlayerState(13);

                //refresh the country grid
                activity.refreshCurrentFragment(0);
            } else {
                //reset the playing country
                CountryBank.getInstance(activity.getApplicationContext())
                        .setPlayingCountryId(0x00FFFFFF);

                //change to normal and refresh the country grid
                activity.refreshCurrentFragment(0);

                //inform the user that the anthem cannot be played!
                //initialize the Toast
                Toast toast = Toast.makeText(activity.getApplicationContext(),
                        "Unable to play anthem! Please contact developer",
                        Toast.LENGTH_SHORT);
                ToastStyler.style(toast.getView());

                //show the Toast
                toast.show();
            }

            //logg the country name and download path
            Log.d("com.lorlerix.myanthem.CountryPagerActivity.LOG",
                    "Brodcast received! Download anthem path: " + downloadPath +
                            " for country: " + country.getCountryName());

            //send GoogleAnalytics event that anthem download has finished with the country name
            activity.trackEvent("Countries",
                    "Anthem download finish",
                    country.getCountryName(),
                    country.getId());
        }
    }
}
