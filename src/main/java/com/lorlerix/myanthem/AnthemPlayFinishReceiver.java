/*
 * Handles the anthem-finished broadcast by clearing the playing country in CountryBank and asking
 * the pager activity to refresh its current fragment with argument 0.
 */
package com.lorlerix.myanthem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorlerix.myanthem.data.CountryBank;

public class AnthemPlayFinishReceiver extends BroadcastReceiver {
    final CountryPagerActivity activity;

    public AnthemPlayFinishReceiver(CountryPagerActivity activity) {
        this.activity = activity;
    }

    /**
     * 0x00FFFFFF is the value the play button and download receiver also use to mean that no
     * country is playing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("com.lorlerix.myanthem.CountryPagerActivity.LOG",
                "AnthemPlayFinishReceiver: Anthem finished playing");
        //reset the country flame border color to default one
        CountryBank.getInstance(activity.getApplicationContext())
                .setPlayingCountryId(0x00FFFFFF);
        //refresh CountryGridFragment
        activity.refreshCurrentFragment(0);
    }
}
