package com.lorlerix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/**
 * Click listener for "No, thanks" button
 */
class DismissClickListener implements View.OnClickListener {

	private final SharedPreferences.Editor editor;
	private final Context context;

	DismissClickListener(SharedPreferences.Editor editor, Context context) {
		this.editor = editor;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if (editor != null) {
			//Set another superior trigger level in order to avoid annoy the user
			editor.putLong("launches_until_prompt", AppRater.launchCount + 3L);
			editor.commit();
		}
		AppRater.dialog.dismiss();
		AppRater.trackEvent(context, "AppRater", "Button Click", "Dismiss", 0);
	}
}
