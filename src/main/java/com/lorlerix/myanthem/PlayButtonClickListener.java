package com.lorlerix.myanthem;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lorlerix.myanthem.data.AudioPlayer;
import com.lorlerix.myanthem.data.CountryBank;
import com.lorlerix.myanthem.services.AnthemDownloaderService;

/**
 * Toggles anthem playback. playingCountryId holds the id of the country that is playing or loading, or
 * 0x00FFFFFF when none is. Tapping that country stops it; any other tap starts a download for this
 * country and replaces the marker.
 */
class PlayButtonClickListener implements View.OnClickListener {
    final CountryDetailFragment fragment;

    PlayButtonClickListener(CountryDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        //send GoogleAnalytics event with the country name
        fragment.trackEvent("Countries",
                "CountryPagerActivity Play button pressed",
                fragment.country.getCountryName(),
                fragment.country.getId());

        //check if the playing country id is this country's id, in which case the sound is playing
        if (CountryBank.getInstance(fragment.getActivity()).getPlayingCountryId() == fragment.country.getId()) {
            //stop the audio
            AudioPlayer.getInstance(fragment.getActivity()).stop();
            //reset the playing country
            CountryBank.getInstance(fragment.getActivity()).
                    setPlayingCountryId(0x00FFFFFF);
            //set the correct level for the play button
            ImageView playButton = (ImageView) v;
            // Read after the reset, so the button shows the idle level.
            playButton.setImageLevel(CountryBank.getInstance(fragment.getActivity()).
                    getPlayerState());

            //cancel the notification
            NotificationManager mNotificationManager = (NotificationManager)
                    fragment.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 1 must match the id used when the playback notification was posted.
            mNotificationManager.cancel(1);

            Log.d("com.lorlerix.myanthem.CountryFragment.LOG",
                    "Anthem finshed playing. Remove notification from notification bar");

            //start service to check if anthems should be deleted
            Intent removeAnthemServiceIntent = new Intent(fragment.getActivity(),
                    AnthemDownloaderService.class);
            //set the countryID to be invalid, so that AnthemDownloaderService knows it
            //should only check files to delete
            removeAnthemServiceIntent.
                    putExtra("com.lorlerix.myanthem.AnthemDownloaderService.CountryID",
                            0x00FFFFFF);
            // With the marker id, the service only checks for anthem files to delete.
            fragment.getActivity().startService(removeAnthemServiceIntent);
        } else {
            //there is no sound playing, then fetch the appropriate one
            //and update the playing country
            CountryBank.getInstance(fragment.getActivity()).
                    setPlayingCountryId(fragment.country.getId());
            //set play button to Fetching drawable so that indication
            // that the audio is being loaded
            ImageView playButton = (ImageView) v;
            // Read after setPlayingCountryId, so the level reflects this country's loading state.
            playButton.setImageLevel(CountryBank.getInstance(fragment.getActivity()).
                    getPlayerState());

            //start AnthemDownloaderService to handle country anthem downloading
            Intent intent = new Intent(fragment.getActivity(), AnthemDownloaderService.class);
            intent.putExtra("com.lorlerix.myanthem.AnthemDownloaderService.CountryID",
                    fragment.country.getId());
            fragment.getActivity().startService(intent);

            //start the AsyncTask to handle spinner for user feedback
            FragmentActivity mActivity = fragment.getActivity();
            // The spinner runs only when the host is CountryPagerActivity. In other hosts only the
            // button level changes.
            if (mActivity instanceof CountryPagerActivity) {
                ((CountryPagerActivity) mActivity).
                        startSpinnerTask();
            }
        }
    }
}
