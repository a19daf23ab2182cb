// Stand-in for the in-app billing helper; answers as an unpaid user unless a test grants a purchase.
package com.lorlerix.myanthem.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    private static final Map<String, Purchase> grantedForTest = new HashMap<String, Purchase>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean disposed;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Only for tests: makes every helper own this purchase until resetForTest(). */
    public static void grantPurchaseForTest(Purchase purchase) {
        synchronized (grantedForTest) {
            grantedForTest.put(purchase.getSku(), purchase);
        }
    }

    /** Only for tests: removes every purchase granted with grantPurchaseForTest(). */
    public static void resetForTest() {
        synchronized (grantedForTest) {
            grantedForTest.clear();
        }
    }

    public void startSetup(final IabListener listener) {
        final IabResult result = new IabResult(0, "Setup successful.");
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(result);
            }
        }, listener != null);
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final IabResult result = new IabResult(0, "Inventory refresh successful.");
        final Inventory inventory;
        synchronized (grantedForTest) {
            inventory = new Inventory(grantedForTest);
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        }, listener != null);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final PurchaseFinishedListener listener, String extraData) {
        final Purchase purchase;
        synchronized (grantedForTest) {
            purchase = grantedForTest.get(sku);
        }
        final IabResult result = purchase != null
                ? new IabResult(0, "Success")
                : new IabResult(3, "Billing service unavailable");
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result, purchase);
            }
        }, listener != null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void deliver(final Runnable callback, boolean hasListener) {
        if (disposed || !hasListener) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    callback.run();
                }
            }
        });
    }
}
