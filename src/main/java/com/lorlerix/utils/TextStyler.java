/*
 * Contract for styling a TextView using two float values supplied by the caller.
 */
package com.lorlerix.utils;

import android.widget.TextView;

public interface TextStyler {
	public void applyStyle(TextView textview, float x, float y);
}
