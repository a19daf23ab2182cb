/*
 * Logs search text changes and, on submit, collapses both the activity's search view and its menu
 * item.
 */
package com.lorlerix.myanthem;

import android.support.v7.widget.SearchView;
import android.util.Log;


class SearchQueryListener implements SearchView.OnQueryTextListener {
    final CountryListActivity activity;

    SearchQueryListener(CountryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.d("com.lorlerix.myanthem.CountryListActivity.LOG",
                "Search query text changed");
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.d("com.lorlerix.myanthem.CountryListActivity.LOG",
                "Search query text submited");
        // close the search view and collapse the search view item
        activity.searchView.onActionViewCollapsed();
        activity.searchMenuItem.collapseActionView();
        // Returning false in both callbacks lets the SearchView carry out its default action for
        // the event.
        return false;
    }
}
