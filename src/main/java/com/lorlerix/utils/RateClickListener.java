package com.lorlerix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
		// Opens the store listing through the market scheme.
		context
		.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=com.lorlerix.myanthem")));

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
