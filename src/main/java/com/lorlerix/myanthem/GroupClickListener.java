/*
 * Clicking the first drawer group clears the continent highlight and resets the selected continent
 * in CountryBank to 0.
 */
package com.lorlerix.myanthem;

import android.view.View;
import android.widget.ExpandableListView;

import com.lorlerix.myanthem.data.CountryBank;

 class GroupClickListener implements ExpandableListView.OnGroupClickListener {
     final CountryListActivity activity;

    GroupClickListener(final CountryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // The selected continent is a flat list position stored by NavigationChildClickListener,
        // and it is used here as the index of the child whose background is reset.
        if (groupPosition == 0 && CountryBank.getInstance(this.activity.getApplicationContext()).getSelectedContinent() != 0) {
            this.activity.drawerList.getChildAt(CountryBank.getInstance(this.activity.getApplicationContext()).getSelectedContinent()).setBackgroundColor(this.activity.getResources().getColor(R.color.DrawerMenuChildBackground));
            CountryBank.getInstance(this.activity.getApplicationContext()).setSelectedContinent(0);
        }
        // Returning false lets the list still expand or collapse the group.
        return false;
    }
}
