package com.lorlerix.myanthem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.lorlerix.myanthem.data.CountryBank;
import com.lorlerix.myanthem.services.CountryFlagCacheCheckService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		assertEquals(8, CountryBank.getInstance(list).getCountries().size());
		assertEquals(7, CountryBank.getInstance(list).getContinents().size());
		Intent cacheCheck = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CountryFlagCacheCheckService.class.getName(), cacheCheck.getComponent().getClassName());
	}
}
