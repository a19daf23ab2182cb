/*
 * Runs the app's start path in Robolectric as a program: main runs this class's single test
 * through JUnit, prints each failure's trace and exits with 0 on success and 1 otherwise. The test
 * builds the splash, waits for it to open the list, runs the services the app started, and prints
 * the action bar title followed by one name and continent line per row.
 */
package com.lorlerix.myanthem;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the launcher activity in its host, Robolectric, and prints what the list screen
 * shows. No test of its own; run it with mvn -q test-compile exec:exec.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		// The test goes through JUnit rather than being called directly because the Robolectric
		// runner must set up the Android environment first.
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		CountryListActivity list = Host.startNext(splash, CountryListActivity.class);
		Host.runServices();
		System.out.println(list.getSupportActionBar().getTitle());
		ListAdapter rows = ((ListFragment) list.getSupportFragmentManager().findFragmentById(R.id.country_list_container)).getListAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// getView with no convert view or parent builds a fresh row per position, enough to
			// read its text views without laying out the list.
			View row = rows.getView(i, null, null);
			System.out.println(((TextView) row.findViewById(R.id.country_list_item_CountryName)).getText() + " - "
					+ ((TextView) row.findViewById(R.id.country_list_item_Continent)).getText());
		}
	}
}
