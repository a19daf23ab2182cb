/*
 * Receives the in-app billing setup result. A failure is shown to the user in an alert, and a
 * success starts an asynchronous inventory query handled by the activity's inventoryListener.
 */
package com.lorlerix.myanthem;

import android.util.Log;

import com.lorlerix.myanthem.billing.util.IabListener;
import com.lorlerix.myanthem.billing.util.IabResult;

 class IabSetupListener implements IabListener {
     final CountryListActivity activity;

    IabSetupListener(final CountryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(IabResult result) {
        Log.i("com.lorlerix.myanthem.CountryListActivity.LOG", "IAB: Setup IAB finished.");
        if (!result.isSuccess()) {
            this.activity.showAlert("Problem setting up in-app billing: " + result.getMessage());
        } else if (CountryListActivity.iabHelper != null) {
            Log.i("com.lorlerix.myanthem.CountryListActivity.LOG", "IAB: Setup successful. Querying inventory.");
            CountryListActivity.iabHelper.queryInventoryAsync(this.activity.inventoryListener);
        }
    }
}
