package com.lorlerix.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;

/**
 * Click listener for the "Rate MyAnthem" button
 */
class RateClickListener implements View.OnClickListener {

	private final Context context;
	private final SharedPreferences.Editor editor;

	RateClickListener(Context context, SharedPreferences.Editor editor) {
		this.context = context;
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		// Opens the store listing through the market scheme; a device without a store app still
		// saves the choice and closes the prompt.
		try {
			context
			.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.lorlerix.myanthem")));
		} catch (ActivityNotFoundException e) {
			Log.e("com.lorlerix.utils.AppRater.log", "No app can open the store listing");
		}

		if (editor != null) {
			// Once set, appLaunched returns early and the prompt never shows again.
			editor.putBoolean("dontshowagain", true);
			editor.commit();
		}
		// Relies on AppRater.dialog having been set by showRatePrompt.
		AppRater.dialog.dismiss();
		AppRater.trackEvent(context, "AppRater", "Button Click", "Rate", 1);
	}
}
