/*
 * Reacts to the search action item opening and closing, and implements both the framework and the
 * support-library listener interfaces. On expand it restores a saved filter as the query and
 * closes the drawers; on collapse it only logs.
 */
package com.lorlerix.myanthem;

import android.os.Build;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.lorlerix.myanthem.data.CountryBank;

class SearchViewExpandListener implements MenuItem.OnActionExpandListener, MenuItemCompat.OnActionExpandListener {
    final CountryListActivity activity;

    SearchViewExpandListener(final CountryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        Log.i("com.lorlerix.myanthem.CountryListActivity.LOG", "Search widget colapsed ");
        // Returning true lets the item collapse.
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Below Honeycomb the expand step does nothing, and the item still expands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Log.i("com.lorlerix.myanthem.CountryListActivity.LOG", "Search widget expand ");
            Log.i("com.lorlerix.myanthem.CountryListActivity.LOG", "Search querry saved: " + CountryBank.getInstance(this.activity.getApplicationContext()).getContinentFilter());
            if (!TextUtils.isEmpty(CountryBank.getInstance(this.activity.getApplicationContext()).getContinentFilter())) {
                // Posted so it runs after the current expand handling. It is skipped when no
                // filter is saved.
                this.activity.searchView.post(new SearchRestoreTask(this));
            }
            this.activity.drawerLayout.closeDrawers();
        }
        return true;
    }
}
