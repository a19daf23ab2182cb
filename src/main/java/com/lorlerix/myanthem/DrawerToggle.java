/*
 * Links the navigation drawer to the action bar toggle and swaps the action bar title as the
 * drawer opens and closes.
 */
package com.lorlerix.myanthem;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerToggle extends ActionBarDrawerToggle {
    final CountryListActivity activity;

    DrawerToggle(final CountryListActivity activity, Activity hostActivity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(hostActivity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // The activity rebuilds the title each time the drawer closes, rather than restoring one
        // saved before it opened.
        this.activity.getSupportActionBar().setTitle(this.activity.buildActionBarTitle());
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // While the drawer is open, the title is the fixed drawer_title string.
        this.activity.getSupportActionBar().setTitle(R.string.drawer_title);
    }
}
