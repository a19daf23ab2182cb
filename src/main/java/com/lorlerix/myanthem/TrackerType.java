/*
 * Lists the three tracker kinds the app can select.
 */
package com.lorlerix.myanthem;

public enum TrackerType {
    APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
}
