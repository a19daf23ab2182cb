/*
 * When the ringtone service's finish broadcast arrives, logs it and has the pager activity refresh
 * its current fragment with argument 1, where the other receivers pass 0.
 */
package com.lorlerix.myanthem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;


public class RingtoneHandlingFinishReceiver extends BroadcastReceiver {
    final CountryPagerActivity activity;

    public RingtoneHandlingFinishReceiver(CountryPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("com.lorlerix.myanthem.CountryPagerActivity.LOG",
                "RingtoneHandlingFinishReceiver: Ringtone service finished");

        //call the method to refresh the CountryDetailFragment for the specified country
        //browse to CountryDetailFragment
        activity.refreshCurrentFragment(1);
    }
}
