/*
 * Checks CountryBank's filtering and player state on the bank built from the bundled database
 * after Host.reset. selected joins the selected countries' names in the bank's order, so each
 * assertion compares one string. The tests show that setCountryFilter matches continents and
 * setContinentFilter matches country names, and that setting the continent filter clears the name
 * filter.
 */
package com.lorlerix.myanthem.data;

import static org.junit.Assert.assertEquals;

import com.lorlerix.myanthem.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountryBankTest {

	private CountryBank bank;

	@Before
	public void reset() {
		Host.reset();
		bank = CountryBank.getInstance(RuntimeEnvironment.getApplication());
	}

	private String selected() {
		List<String> names = new ArrayList<String>();
		// getSelectedCountries is iterated as plain objects, so each is cast to Country.
		for (Object country : bank.getSelectedCountries()) {
			names.add(((Country) country).getCountryName());
		}
		return String.join(",", names);
	}

	/** Rule: setCountryFilter selects by continent, ignoring case; "All countries" selects all; it clears the name filter. */
	@Test
	public void countryFilterSelectsByContinent() {
		bank.setCountryFilter("asia");
		assertEquals("India,Japan", selected());
		assertEquals("asia", bank.getCountryFilter());

		// The name filter is set first so the next call can be seen clearing it.
		bank.setContinentFilter("jap");
		bank.setCountryFilter("EUROPE");
		assertEquals("France,Romania", selected());
		assertEquals("", bank.getContinentFilter());

		bank.setCountryFilter("All countries");
		assertEquals(8, bank.getSelectedCountries().size());
		assertEquals("", bank.getCountryFilter());
	}

	/** Rule: setContinentFilter selects by country name, only among the current continent's countries. */
	@Test
	public void continentFilterSelectsByNameWithinContinent() {
		bank.setContinentFilter("AN");
		// "AN" matches case-insensitively anywhere in a name: Canada, France, Japan and Romania
		// contain it; Australia, Brazil, India and Kenya do not.
		assertEquals("Canada,France,Japan,Romania", selected());

		bank.setCountryFilter("Europe");
		bank.setContinentFilter("an");
		assertEquals("France,Romania", selected());
		// An empty name filter keeps the Europe continent filter, so the selection stays France
		// and Romania.
		bank.setContinentFilter("");
		assertEquals("France,Romania", selected());
		assertEquals("", bank.getContinentFilter());
	}

	/** Rule: setPlayingCountryId sets the player state to 0 for 0xFFFFFF and to 1 for any other id. */
	@Test
	public void playingCountryIdSetsPlayerState() {
		bank.setPlayingCountryId(3);
		assertEquals(1, bank.getPlayerState());
		bank.setPlayingCountryId(0xFFFFFF);
		assertEquals(0, bank.getPlayerState());
	}
}
