/*
 * Handles the result of a billing purchase flow. It stops if the shared iabHelper has been
 * cleared, reports failures with an analytics event, and rejects purchases that handlePurchase
 * does not verify. For the remove_ads item it sets the CountryBank test-device flag, saves the ads
 * preference as true and hides the ads.
 */
package com.lorlerix.myanthem;

import android.preference.PreferenceManager;
import android.util.Log;

import com.lorlerix.myanthem.billing.util.IabResult;
import com.lorlerix.myanthem.billing.util.Purchase;
import com.lorlerix.myanthem.billing.util.PurchaseFinishedListener;
import com.lorlerix.myanthem.data.CountryBank;

class PurchaseListener implements PurchaseFinishedListener {
    final CountryListActivity activity;

    PurchaseListener(CountryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(IabResult result,
                                   Purchase purchase) {
        Log.d("com.lorlerix.myanthem.CountryListActivity.LOG",
                "IAB: Purchase finished: " + result + ", purchase: " + purchase);

        // if we were disposed of in the meantime, quit.
        if (CountryListActivity.iabHelper == null) {
            return;
        }

        // Every failure is tracked with its result message, but only response code 7, item already
        // owned, shows an alert; any other failure gives the user no feedback.
        if (result.isFailure()) {

            // response code 7: item already owned
            if (result.getResponse() == 7) {
                // item already purchased, show a proper Toast
                activity.showAlert("Error purchasing, item already owned");
            }

            activity.trackEvent("IAB",
                    "Error purchasing",
                    result.getMessage(),
                    0);

            return;
        }

        if (!activity.handlePurchase(purchase)) {
            activity.showAlert("Error purchasing. Authenticity verification failed.");

            activity.trackEvent("IAB",
                    "Error purchasing",
                    "Authenticity verification failed",
                    0);

            return;
        }

        // Only the remove_ads product is acted on; a verified purchase of any other SKU passes all
        // checks and does nothing more.
        if (purchase.getSku().equals("remove_ads")) {
            // bought the ads upgrade!

            Log.d("com.lorlerix.myanthem.CountryListActivity.LOG",
                    "IAB: " + "Purchase remove ads upgrade. Congratulating user.");
            activity.showAlert("Thank you for supporting MyAnthem development!");

            //set the testDevice parameter in CountryBank
            CountryBank.getInstance(activity.getApplicationContext()).setTestDevice(true);
            // store the User preference for additional commercials
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                    .edit().putBoolean("ads", true).commit();

            // hide the ads
            activity.hideAds();
        }
    }
}
