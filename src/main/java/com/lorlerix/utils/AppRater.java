package com.lorlerix.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorlerix.myanthem.GaAnalytics;
import com.lorlerix.myanthem.TrackerType;

/**
 * All state is static. dialog is shared so the button listeners can dismiss it.
 */
public class AppRater {

	//The app needs a number of launches before showing the rating dialog
	private static long launchesUntilPrompt;
	static long launchCount;
	static Dialog dialog = null;

	/*Call this function when the main activity is started, theoretically when the app is started,
	 * it will show the dialog if the condition to be shown is met.
	 * To condition is due to a certain number of the app launches.
	 */
	public static void appLaunched(Context mContext) {

		//Get shared Preferences
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		
		//Check if the issue was canceled by the user
		if (prefs.getBoolean("dontshowagain", false)) { 
			return ;
		}
		SharedPreferences.Editor editor = prefs.edit();

		//Increment launch counter
		launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);

		//Get date of first launch
		Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means the first launch was never recorded. The timestamp is written only
		// once.
		if (dateFirstLaunch == 0) {
			dateFirstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", dateFirstLaunch);
		}

		//Wait for the required number of launches
		launchesUntilPrompt = prefs.getLong("launches_until_prompt", 2L);
		if (launchCount >= launchesUntilPrompt) {
			// This holds unless the clock is earlier than the stored first-launch time.
			if (System.currentTimeMillis() >= dateFirstLaunch) { 
				showRatePrompt(mContext, editor);
			}
		}
		editor.commit();
	}

	@SuppressLint("NewApi")
	/*
	 * Default dialog builder for displaying the Alert, usually when the app is started. Normal request.
	 */
	public static void showRatePrompt(Context mContext, final SharedPreferences.Editor editor) {
		//Get reference to the dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

		//Create Title
		TextView titleText = new TextView(mContext);
		titleText.setText("Rate MyAnthem");
		titleText.setBackgroundColor(Color.WHITE);
		titleText.setPadding(10, 10, 10, 10);
		titleText.setGravity(Gravity.CENTER);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			titleText.setTextColor(mContext.getResources().getColor(android.R.color.holo_blue_light));
		}else {
			// Fallback text color for versions before ICE_CREAM_SANDWICH, where holo colors are
			// not available.
			titleText.setTextColor(0xFF33B5E5);
		}
		titleText.setTextSize(25);
		alertDialogBuilder.setCustomTitle(titleText);

		//Create the body of the dialog with a textview and three buttons
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		TextView msgText = new TextView(mContext);
		msgText.setText("If you enjoy using MyAnthem, please take a moment to rate it.Thanks for your support!");
		msgText.setWidth(240);
		msgText.setPadding(4, 4, 4, 10);
		msgText.setGravity(Gravity.CENTER);
		linearLayout.addView(msgText);

		Button btnRate = new Button(mContext);
		btnRate.setText("Rate MyAnthem");
		btnRate.setOnClickListener(new RateClickListener(mContext, editor));
		linearLayout.addView(btnRate);

		Button btnRemindMeLater = new Button(mContext);
		btnRemindMeLater.setText("Remind me later");
		btnRemindMeLater.setOnClickListener(new RemindLaterClickListener(mContext));
		linearLayout.addView(btnRemindMeLater);

		Button btnNoThanks = new Button(mContext);
		btnNoThanks.setText("No, thanks");
		btnNoThanks.setOnClickListener(new DismissClickListener(editor, mContext));
		linearLayout.addView(btnNoThanks);

		alertDialogBuilder.setView(linearLayout);
		// Kept in the static field so the click listeners can dismiss it.
		dialog = alertDialogBuilder.show();
	}

	/**
	 * Send and event to GoogleAnalytics
	 * @param category
	 * @param action
	 * @param label
	 * @param value
	 */
	static void trackEvent(Context context, String category, String action, String label, long value) {
		// The application object must be a GaAnalytics, otherwise the cast throws
		// ClassCastException.
		GaAnalytics application = (GaAnalytics) context.getApplicationContext();
		Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)
				.setValue(value).build());
	}
}
