/*
 * Handles clicks on drawer items in two groups. In group 0 each item is a continent name: the
 * country list is filtered by it, the clicked row is highlighted, and the previous row is reset;
 * that row's flat position is kept in CountryBank as the selected continent. In group 1 the item
 * label picks an action: download all anthems through AnthemDownloaderService, open AboutActivity,
 * or start the remove-ads purchase. Every click closes the drawer.
 */
package com.lorlerix.myanthem;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.lorlerix.myanthem.data.CountryBank;
import com.lorlerix.myanthem.services.AnthemDownloaderService;

class NavigationChildClickListener implements ExpandableListView.OnChildClickListener {
    final CountryListActivity activity;

    NavigationChildClickListener(final CountryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Log.i("com.lorlerix.myanthem.CountryListActivity.LOG", "NavigationDrawer child clicked! groupPosition= " + groupPosition + " childPosition= " + childPosition + " id= " + id);
        String itemName;
        if (groupPosition == 0) {
            // The label is found by looking up the group's name in groupList, then taking the item
            // at this position in that group's childMap list.
            itemName = this.activity.childMap.get(this.activity.groupList.get(groupPosition)).get(childPosition);
            // The filter runs before the highlight step, also for "All countries" or an empty
            // label.
            this.activity.filterByContinent(itemName);
            // For these labels the stored highlight is reset and the selected position returns to
            // 0, the same state GroupClickListener restores.
            if (TextUtils.isEmpty(itemName) || itemName.equals("All countries")) {
                this.activity.drawerList.getChildAt(CountryBank.getInstance(this.activity.getApplicationContext()).getSelectedContinent()).setBackgroundColor(this.activity.getResources().getColor(R.color.DrawerMenuChildBackground));
                CountryBank.getInstance(this.activity.getApplicationContext()).setSelectedContinent(0);
            } else {
                // Flat positions count group headers. With group 0 expanded at the top,
                // childPosition 2 gives 1 for the header plus 2, so 3, and that is the index
                // passed to getChildAt.
                int i = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
                // The old row is reset only when a different row was marked. Clicking the marked
                // row again skips the reset.
                if (CountryBank.getInstance(this.activity.getApplicationContext()).getSelectedContinent() != i) {
                    this.activity.drawerList.getChildAt(CountryBank.getInstance(this.activity.getApplicationContext()).getSelectedContinent()).setBackgroundColor(this.activity.getResources().getColor(R.color.DrawerMenuChildBackground));
                    CountryBank.getInstance(this.activity.getApplicationContext()).setSelectedContinent(i);
                }
                // The row is always painted, so the current row stays highlighted after a repeat
                // click.
                this.activity.drawerList.getChildAt(CountryBank.getInstance(this.activity.getApplicationContext()).getSelectedContinent()).setBackgroundColor(this.activity.getResources().getColor(R.color.DrawerMenuChildSelectedBackground));
                Log.i("com.lorlerix.myanthem.CountryListActivity.LOG", "Position " + CountryBank.getInstance(this.activity.getApplicationContext()).getSelectedContinent() + " marked!");
            }
            // The continent label, including "All countries", is sent as the event label.
            this.activity.trackEvent("Search", "Navigation drawer search", itemName, 0);
        } else if (groupPosition == 1) {
            itemName = this.activity.childMap.get(this.activity.groupList.get(groupPosition)).get(childPosition);
            Intent anthemDownloaderService;
            Toast t;
            // Labels are matched as exact strings. Any label without a case shows the invalid-menu
            // toast.
            switch (itemName) {
                case "Download all anthems":
                    this.activity.trackEvent("Countries", "Download all anthems", "Start", 0);
                    anthemDownloaderService = new Intent(this.activity, AnthemDownloaderService.class);
                    anthemDownloaderService.putExtra("com.lorlerix.myanthem.AnthemDownloaderService.DownloadAllAnthemsCommand", true);
                    // PlayClickListener sends the same CountryID value when playback stops.
                    anthemDownloaderService.putExtra("com.lorlerix.myanthem.AnthemDownloaderService.CountryID", 0x00FFFFFF);
                    this.activity.startService(anthemDownloaderService);
                    t = Toast.makeText(this.activity.getApplicationContext(), "Downloading all anthems...", Toast.LENGTH_SHORT);
                    t.show();
                    Log.d("com.lorlerix.myanthem.CountryListActivity.LOG", "Handling \"Download all anthems\" menu option");
                    break;
                case "About":
                    Log.d("com.lorlerix.myanthem.CountryListActivity.LOG", "Handling \"About\" menu option");
                    Intent myIntent = new Intent(this.activity, AboutActivity.class);
                    this.activity.startActivity(myIntent);
                    break;
                case "Remove ads":
                    Log.i("com.lorlerix.myanthem.CountryListActivity.LOG", "Handling \"Remove ads\" menu option");
                    this.activity.buyRemoveAds();
                    break;
                default:
                    t = Toast.makeText(this.activity.getApplicationContext(), "Invalid menu selected!", Toast.LENGTH_SHORT);
                    t.show();
                    break;
            }
        } else {
            Toast.makeText(this.activity.getApplicationContext(), "Invalid menu selected!", Toast.LENGTH_SHORT).show();
        }
        // This runs for every group, including invalid items.
        this.activity.drawerLayout.closeDrawer(this.activity.drawerList);
        // Returning true marks the click as handled.
        return true;
    }
}
