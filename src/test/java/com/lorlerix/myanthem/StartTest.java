/*
 * Checks the splash start: the splash must load the countries, open the list once and finish, also
 * across a configuration change. The first test lets Host.startNext poll until the list is
 * started; the second holds AsyncTask work in a paused executor so the rotation happens while
 * loading is pending, then releases it and checks that only one list start reached the queue.
 */
package com.lorlerix.myanthem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.ImageView;

import com.lorlerix.myanthem.data.CountryBank;
import com.lorlerix.myanthem.services.CountryFlagCacheCheckService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void reset() {
		Host.reset();
	}

	/** Job 1: the splash shows its spinner, loads the countries, opens the list and finishes. */
	@Test
	public void splashLoadsCountriesThenOpensTheList() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertNotNull(((ImageView) splash.findViewById(R.id.splashscreen_spinner)).getDrawable());

		CountryListActivity list = Host.startNext(splash, CountryListActivity.class);

		assertTrue(splash.isFinishing());
		// 8 countries and 7 continents are what the bundled database yields once the splash has
		// loaded it into CountryBank.
		assertEquals(8, CountryBank.getInstance(list).getCountries().size());
		assertEquals(7, CountryBank.getInstance(list).getContinents().size());
		// The app starts the flag cache check service during this start; its intent is only read
		// here, never run.
		Intent cacheCheck = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CountryFlagCacheCheckService.class.getName(), cacheCheck.getComponent().getClassName());
	}

	/** Job 1: turning the device while the splash shows keeps one splash, which opens the list once. */
	@Test
	public void turnedSplashOpensTheListOnce() {
		PausedExecutorService tasks = new PausedExecutorService();
		// AsyncTask work queues on this executor and does not run until runAll, so the rotation
		// below happens while loading is pending.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Configuration turned = new Configuration(splash.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Recreates the splash for the new orientation while its task is still held.
		splash.configurationChange(turned);

		tasks.runAll();
		Host.idle();

		assertEquals(CountryListActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		// A second read returns null because getNextStartedActivity removes each intent, so only
		// one list start was issued.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		// The controller's get returns the activity recreated after the turn, and that is the one
		// that must finish.
		assertTrue(splash.get().isFinishing());
	}
}
