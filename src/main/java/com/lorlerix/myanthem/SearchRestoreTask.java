/*
 * Writes the saved continent filter from CountryBank back into the activity's search view as its
 * query, without submitting it, because setQuery is called with false.
 */
package com.lorlerix.myanthem;

import android.util.Log;

import com.lorlerix.myanthem.data.CountryBank;

 class SearchRestoreTask implements Runnable {
     final SearchViewExpandListener listener;

    SearchRestoreTask(final SearchViewExpandListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Log.i("com.lorlerix.myanthem.CountryListActivity.LOG", "Search querry: '" + CountryBank.getInstance(this.listener.activity.getApplicationContext()).getContinentFilter() + "' restored");
        this.listener.activity.searchView.setQuery(CountryBank.getInstance(this.listener.activity.getApplicationContext()).getContinentFilter(), false);
    }
}
