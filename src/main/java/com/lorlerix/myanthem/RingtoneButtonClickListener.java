package com.lorlerix.myanthem;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.lorlerix.myanthem.data.CountryBank;
import com.lorlerix.myanthem.services.RingToneHandlerService;

/**
 * Starts RingToneHandlerService for this country unless the CountryBank ringtone flag shows it is
 * already running.
 */
class RingtoneButtonClickListener implements View.OnClickListener {
    final CountryDetailFragment fragment;

    RingtoneButtonClickListener(CountryDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        //check if the Ringtone service is running
        if (!CountryBank.getInstance(fragment.getActivity()).
                isRingtoneSet()) {
            //Ringtone service is not running so start it again

            //send GoogleAnalytics event with the country name
            fragment.trackEvent("Countries",
                    "CountryPagerActivity Ringtone button pressed",
                    fragment.country.getCountryName(),
                    fragment.country.getId());

            //log the event
            Log.d("com.lorlerix.myanthem.CountryFragment.LOG",
                    "Anthem Ringtone button pressed");

            //start the Ringtone service
            Intent intent = new Intent(fragment.getActivity(), RingToneHandlerService.class);
            // This extra key must match the one RingToneHandlerService reads.
            intent.putExtra("com.lorlerix.myanthem.RingToneHandlerService.CountryID",
                    fragment.country.getId());
            // The flag is set only after the service starts, and it blocks further starts until
            // something clears it.
            fragment.getActivity().startService(intent);

            //set the first Ringtone initializing drawable
            fragment.ringtoneImage.setImageLevel(1);
            //update the CountryBank
            CountryBank.getInstance(fragment.getActivity()).
                    setRingtoneSet(true);
        } else {
            //Ringtone service is running
            Log.d("com.lorlerix.myanthem.CountryFragment.LOG",
                    "Anthem Ringtone running!");
        }
    }
}
