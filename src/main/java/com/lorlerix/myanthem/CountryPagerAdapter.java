/*
 * Feeds CountryPagerActivity's pager one CountryDetailFragment per entry of the activity's
 * countries list, each built from that country's id.
 */
package com.lorlerix.myanthem;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

 class CountryPagerAdapter extends FragmentStatePagerAdapter {
     final CountryPagerActivity activity;

    CountryPagerAdapter(final CountryPagerActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.activity.countries.size();
    }

    @Override
    public Fragment getItem(int pos) {
        int countryId = this.activity.countries.get(pos).getId();
        return CountryDetailFragment.newInstance(countryId);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so changes to
        // the countries list show up.
        return POSITION_NONE;
    }
}
