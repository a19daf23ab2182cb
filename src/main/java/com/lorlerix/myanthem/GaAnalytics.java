/*
 * Application class that creates each analytics tracker on first request and then returns the same
 * cached one.
 */
package com.lorlerix.myanthem;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GaAnalytics extends Application{
	public static int trackerCount=0;
	HashMap <TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();
	
	/**
	 * The method is synchronized, so two threads asking for the same type at once can't create two
	 * trackers. Any type other than APP_TRACKER or GLOBAL_TRACKER gets the ecommerce config.
	 */
	public synchronized Tracker getTracker(TrackerType trackerId)
	{
		
		if (!trackers.containsKey(trackerId))
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = (trackerId == TrackerType.APP_TRACKER) ? analytics.newTracker(R.xml.app_tracker) 
					: (trackerId == TrackerType.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.global_tracker)
							: analytics.newTracker(R.xml.ecommerce_tracker);
			
			trackers.put(trackerId, t);

		}
		
		return trackers.get(trackerId);
	}
}
