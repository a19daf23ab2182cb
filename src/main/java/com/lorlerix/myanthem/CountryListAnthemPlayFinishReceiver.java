/*
 * Listens for the end of anthem playback, clears the playing country in CountryBank and asks the
 * list screen to redraw its rows.
 */
package com.lorlerix.myanthem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorlerix.myanthem.data.CountryBank;

/**
 * Registered by the activity in onResume and removed in onPause, so it runs only while the list is
 * in front.
 */
public class CountryListAnthemPlayFinishReceiver extends BroadcastReceiver {
    final CountryListActivity activity;

    public CountryListAnthemPlayFinishReceiver(CountryListActivity countryListActivity) {
        this.activity = countryListActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("com.lorlerix.myanthem.CountryListActivity.LOG", "AnthemPlayFinishReceiver: Anthem finished playing");
        // 0x00FFFFFF is the no-country marker, so the refresh redraws every row with play level 0.
        CountryBank.getInstance(this.activity.getApplicationContext()).setPlayingCountryId(0x00FFFFFF);
        this.activity.refreshFragment();
    }
}
