// Stand-in for the Google Analytics tracker; hits go to android.util.Log and never leave the device.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("GaTracker", screenName + " " + hit);
    }
}
