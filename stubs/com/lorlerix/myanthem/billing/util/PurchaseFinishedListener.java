// Stand-in for the in-app billing helper's purchase flow callback.
package com.lorlerix.myanthem.billing.util;

public interface PurchaseFinishedListener {
    void onPurchaseFinished(IabResult result, Purchase info);
}
