/*
 * Closes the shared AppRater dialog and records an analytics event without changing any stored
 * preference, so the launch-count rule can show the prompt again.
 */
package com.lorlerix.utils;

import android.content.Context;
import android.view.View;

/**
 * Click listener for "Remind me later" button
 */
class RemindLaterClickListener implements View.OnClickListener {

	private final Context context;

	RemindLaterClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		AppRater.dialog.dismiss();
		AppRater.trackEvent(context,"AppRater", "Button Click", "Reming later", 0);
	}
}
