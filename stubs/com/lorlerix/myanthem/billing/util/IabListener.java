// Stand-in for the in-app billing helper's setup callback.
package com.lorlerix.myanthem.billing.util;

public interface IabListener {
    void onSetupFinished(IabResult result);
}
