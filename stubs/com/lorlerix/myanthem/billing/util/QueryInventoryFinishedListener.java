// Stand-in for the in-app billing helper's inventory query callback.
package com.lorlerix.myanthem.billing.util;

public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inv);
}
