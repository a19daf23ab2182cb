package com.lorlerix.myanthem;

import android.preference.PreferenceManager;
import android.util.Log;

import com.lorlerix.myanthem.billing.util.IabResult;
import com.lorlerix.myanthem.billing.util.Inventory;
import com.lorlerix.myanthem.billing.util.Purchase;
import com.lorlerix.myanthem.billing.util.QueryInventoryFinishedListener;
import com.lorlerix.myanthem.data.CountryBank;

/**
 * Applies owned purchases after the inventory query. Only the remove_ads item is checked.
 */
class InventoryListener implements QueryInventoryFinishedListener {
    final CountryListActivity activity;

    InventoryListener(CountryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result,
                                         Inventory inventory) {
        Log.d("com.lorlerix.myanthem.CountryListActivity.LOG",
                "IAB: " + "Query inventory finished.");

        // IabHelper has been disposed of onDestroy was called before the
        // query was finished?
        if (CountryListActivity.iabHelper == null) {
            // Nothing is applied once the helper is gone.
            return;
        }

        // Is it a failure?
        if (result.isFailure()) {
            // On failure, the stored "ads" preference stays as it was.
            activity.showAlert("Failed to query inventory");
            activity.trackEvent("IAB",
                    "Querry inventory failure",
                    result.getMessage(),
                    0);
            return;
        }

        /*
         * Check for items we own. Each purchase is verified by
         * handlePurchase().
         */

        // Do we have the ads upgrade?
        Purchase removeAdPurchase = inventory.getPurchase("remove_ads");
        // False when the item is absent or handlePurchase rejects it. That false then overwrites
        // any stored "ads" value.
        Boolean hasRemoveAd = removeAdPurchase != null && activity.handlePurchase(removeAdPurchase);
        // update the user preference String in persistent data
        // storage
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                .edit().putBoolean("ads", hasRemoveAd).commit();

        //set the testDevice parameter in CountryBank
        CountryBank.getInstance(activity.getApplicationContext()).setTestDevice(hasRemoveAd);

        Log.d("com.lorlerix.myanthem.CountryListActivity.LOG",
                "IAB: " + "User has ads " + (hasRemoveAd ? "Enabled" : "Disabled"));
        if (hasRemoveAd) {
            // Ads are only hidden here. Nothing here shows them again when the purchase is
            // missing.
            activity.hideAds();
        }

        Log.d("com.lorlerix.myanthem.CountryListActivity.LOG",
                "IAB: " + "Initial inventory query finished; enabling main UI.");
    }
}
