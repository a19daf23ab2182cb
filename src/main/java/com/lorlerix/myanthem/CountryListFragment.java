/*
 * Shows the selected countries through a CountryAdapter and gives the playback code hooks into the
 * list. refreshList reloads the rows from CountryBank, updatePlayLevel pushes a new level to the
 * active play button, and resetPlayView forces a rebind after dropping that button. A row click
 * opens CountryPagerActivity with the country id.
 */
package com.lorlerix.myanthem;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.lorlerix.myanthem.data.Country;
import com.lorlerix.myanthem.data.CountryBank;

public class CountryListFragment extends ListFragment {
    /**
     * The play button that receives level updates. Being static, it is shared with CountryAdapter
     * and PlayClickListener and outlives this fragment instance. Its tag holds the Country it
     * shows.
     */
    static ImageView mCurrentPlayImageView;

    public CountryListFragment() {
    }

    /**
     * Requires the application object to be a GaAnalytics, or the cast fails.
     */
    final void trackEvent(String category, String action, String label, long value) {
        ((GaAnalytics)this.getActivity().getApplication()).getTracker(TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }

    public void refreshList() {
        Log.d("com.lorlerix.myanthem.CountryListFragment.LOG", "Update CountryListFragment");
        CountryAdapter adapter = (CountryAdapter)this.getListAdapter();
        // The adapter is set in onCreate, so a call before that does nothing.
        if(adapter != null) {
            // Clearing first replaces the rows rather than appending the current selection to the
            // old ones.
            adapter.clear();
            adapter.addAll(CountryBank.getInstance(this.getActivity()).getSelectedCountries());
            adapter.notifyDataSetChanged();
        }

    }

    public void updatePlayLevel(int playLevel) {
        if(mCurrentPlayImageView != null) {
            Country tmpCountry = (Country)mCurrentPlayImageView.getTag();
            // The level is drawn only while the tagged country is still the playing one.
            // CountryAdapter clears the tag when a row tagged with the playing country is recycled
            // for another country.
            if(tmpCountry != null && tmpCountry.getId() == CountryBank.getInstance(this.getActivity()).getPlayingCountryId()) {
                mCurrentPlayImageView.setImageLevel(playLevel);
            }
        }

    }

    public void resetPlayView() {
        CountryAdapter adapter = (CountryAdapter)this.getListAdapter();
        if(adapter != null) {
            // Rows rebind on the next layout pass, after the field below is already null. A row
            // still at an active level then takes the getView branch that adopts it and starts the
            // spinner task.
            adapter.notifyDataSetChanged();
        }

        mCurrentPlayImageView = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The volume keys control anthem playback on this screen.
        this.getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.setListAdapter(new CountryAdapter(this, CountryBank.getInstance(this.getActivity()).getSelectedCountries()));
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        super.onListItemClick(listView, v, position, id);
        Country c = ((CountryAdapter)this.getListAdapter()).getItem(position);
        // The spinner task is cancelled before the detail screen opens, but only when the host is
        // a CountryListActivity.
        FragmentActivity activity = this.getActivity();
        if(activity instanceof CountryListActivity) {
            ((CountryListActivity)activity).cancelSpinnerTask();
        }

        Intent i = new Intent(this.getActivity(), CountryPagerActivity.class);
        // The receiving activity must read the id under this exact key string.
        i.putExtra("com.lorlerix.myanthen.country_fragment.country_id", c.getId());
        this.startActivity(i);
    }
}
