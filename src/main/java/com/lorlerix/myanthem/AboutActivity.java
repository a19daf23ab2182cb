/*
 * Shows the app's name and the manifest version on a simple screen, and sends a screen view for it
 * to the app's analytics tracker as soon as the layout is set.
 */
package com.lorlerix.myanthem;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorlerix.utils.ToastStyler;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends ActionBarActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);

		// The application object must be a GaAnalytics, or this cast throws and the screen does
		// not open.
		Tracker tracker = ((GaAnalytics) getApplication()).getTracker(TrackerType.APP_TRACKER);
		tracker.setScreenName("/AboutActivity");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.about_app_version)).setText("Version " + ToastStyler.getAppVersion(this));
	}
}
