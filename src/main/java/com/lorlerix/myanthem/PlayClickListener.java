/*
 * Toggles anthem playback for the country of one list row. A click on the playing country stops
 * the AudioPlayer, writes 0x00FFFFFF as the playing id, cancels notification 1, drops the shared
 * play view and sends that value to AnthemDownloaderService. A click on any other country makes it
 * the playing one and sends its id to the service. Both paths update CountryBank before setting
 * the button's image level from the player state.
 */
package com.lorlerix.myanthem;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lorlerix.myanthem.data.AudioPlayer;
import com.lorlerix.myanthem.data.Country;
import com.lorlerix.myanthem.data.CountryBank;
import com.lorlerix.myanthem.services.AnthemDownloaderService;

 class PlayClickListener implements View.OnClickListener {
     final CountryAdapter adapter;
     /**
      * Captured at bind time. CountryAdapter creates a new listener each time the row binds.
      */
     private final Country country;

    PlayClickListener(final CountryAdapter adapter, Country country) {
        this.adapter = adapter;
        this.country = country;
    }

    @Override
    public void onClick(View v) {
        // The country name is the event label and its id is the event value.
        this.adapter.fragment.trackEvent("Countries", "CountryListActivity Play button pressed", this.country.getCountryName(), this.country.getId());
        if(CountryBank.getInstance(this.adapter.fragment.getActivity()).getPlayingCountryId() == this.country.getId()) {
            AudioPlayer.getInstance(this.adapter.fragment.getActivity()).stop();
            // Written before the level is read below, so the button shows the player state after
            // stopping.
            CountryBank.getInstance(this.adapter.fragment.getActivity()).setPlayingCountryId(0x00FFFFFF);
            ((ImageView)v).setImageLevel(CountryBank.getInstance(this.adapter.fragment.getActivity()).getPlayerState());
            ((NotificationManager)this.adapter.fragment.getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
            Log.i("com.lorlerix.myanthem.CountryListFragment.LOG", "Anthem finshed playing. Remove notification from notification bar");
            // Cleared so that updatePlayLevel stops drawing onto this button.
            CountryListFragment.mCurrentPlayImageView = null;
            Intent i = new Intent(this.adapter.fragment.getActivity(), AnthemDownloaderService.class);
            i.putExtra("com.lorlerix.myanthem.AnthemDownloaderService.CountryID", 0x00FFFFFF);
            this.adapter.fragment.getActivity().startService(i);
        } else {
            // Set before notifyDataSetChanged, so the rebind resets the previously playing row to
            // level 0 and treats this row as playing.
            CountryBank.getInstance(this.adapter.fragment.getActivity()).setPlayingCountryId(this.country.getId());
            this.adapter.notifyDataSetChanged();
            ((ImageView)v).setImageLevel(CountryBank.getInstance(this.adapter.fragment.getActivity()).getPlayerState());
            Intent i = new Intent(this.adapter.fragment.getActivity(), AnthemDownloaderService.class);
            i.putExtra("com.lorlerix.myanthem.AnthemDownloaderService.CountryID", this.country.getId());
            this.adapter.fragment.getActivity().startService(i);
            // This button becomes the one updatePlayLevel draws to.
            CountryListFragment.mCurrentPlayImageView = (ImageView)v;
            FragmentActivity activity = this.adapter.fragment.getActivity();
            if(activity instanceof CountryListActivity) {
                ((CountryListActivity)activity).startSpinnerTask();
            }
        }

    }
}
