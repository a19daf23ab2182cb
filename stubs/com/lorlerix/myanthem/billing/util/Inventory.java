// Stand-in for the in-app billing helper's inventory: the purchases owned when it was queried.
package com.lorlerix.myanthem.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = new HashMap<String, Purchase>(purchases);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
