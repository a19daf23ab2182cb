/*
 * Robolectric tests that drive the country list and pager up to the ringtone button, and through
 * the start-up flag cache, then check files, media store rows, preferences and toasts. Each test
 * starts from Host.reset() with a new in-memory MediaStoreProvider registered under the "media"
 * authority, so rows the ringtone service inserts land in provider.rows, where the assertions read
 * them. The ringtone tests call tapRingtoneOnBrazil, which leaves the button at drawable level 1,
 * and then runRingtoneService, which runs only the service that tap started. The flag tests call
 * startList, which runs the started services before handing back the list rows, and they inspect
 * cache files named flag + ".png" in the private CountryFlag_cache directory.
 */
package com.lorlerix.myanthem.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorlerix.myanthem.CountryDetailFragment;
import com.lorlerix.myanthem.CountryListActivity;
import com.lorlerix.myanthem.CountryPagerActivity;
import com.lorlerix.myanthem.Host;
import com.lorlerix.myanthem.R;
import com.lorlerix.myanthem.data.Country;
import com.lorlerix.myanthem.data.CountryBank;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class RingtoneAndFlagCacheTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new test instance for every test method, so each test gets an empty provider
	 * and rows never carry over between tests.
	 */
	private final MediaStoreProvider provider = new MediaStoreProvider();

	@Before
	public void reset() {
		Host.reset();
		// Registered before every test, so the content resolver sends the service's media-store
		// inserts and deletes to this in-memory provider rather than to nothing.
		ShadowContentResolver.registerProviderInternal("media", provider);
	}

	/** Opens Brazil's page from the list and taps its ringtone button; returns the button. */
	private ImageView tapRingtoneOnBrazil() {
		CountryListActivity list = Robolectric.buildActivity(CountryListActivity.class).setup().get();
		ListView rows = ((ListFragment) list.getSupportFragmentManager().findFragmentById(R.id.country_list_container)).getListView();
		// Position 1 is Brazil, country id 2, as runRingtoneService's extra check and the Brazil
		// toast show; row 0 is Australia, id 1, which the flag tests rely on.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		// Under Robolectric the item click only records the pager intent, so Host.startNext is
		// needed to get a running CountryPagerActivity.
		CountryPagerActivity pager = Host.startNext(list, CountryPagerActivity.class);
		ViewPager countryPager = (ViewPager) pager.findViewById(R.id.country_pager);
		// instantiateItem at the current page returns the fragment the adapter already holds for
		// it, so the button found belongs to the Brazil page on screen.
		ImageView button = (ImageView) ((CountryDetailFragment) ((FragmentStatePagerAdapter) countryPager.getAdapter())
				.instantiateItem(countryPager, countryPager.getCurrentItem())).getView().findViewById(R.id.country_fragment_RingtoneImage);
		button.performClick();
		// The click alone sets level 1; both ringtone tests expect the service run to bring it
		// back to 0, whether or not a ringtone was set.
		assertEquals(1, button.getDrawable().getLevel());
		return button;
	}

	/** Runs the ringtone service the button started, passing over the flag cache service CountryBank started. */
	private void runRingtoneService() {
		Intent intent;
		do {
			// getNextStartedService hands back the oldest pending start, so the loop skips the
			// flag cache service that CountryBank started first; if no ringtone service was
			// started, intent becomes null and the test ends in a NullPointerException instead of
			// an assertion failure.
			intent = shadowOf(app).getNextStartedService();
		} while (!intent.getComponent().getClassName().equals(RingToneHandlerService.class.getName()));
		assertEquals(2, intent.getIntExtra("com.lorlerix.myanthem.RingToneHandlerService.CountryID", 0));
		Host.finish(Host.startService(intent));
	}

	private ListView startList() {
		CountryListActivity list = Robolectric.buildActivity(CountryListActivity.class).setup().get();
		// Runs the services started while the list was set up, including the flag cache one;
		// without this step no cache file would exist when the tests look.
		Host.runServices();
		return ((ListFragment) list.getSupportFragmentManager().findFragmentById(R.id.country_list_container)).getListView();
	}

	private File cachedFlag(String flag) {
		// For example, cachedFlag("brazil") is brazil.png inside the app's private
		// CountryFlag_cache directory.
		return new File(app.getDir("CountryFlag_cache", Context.MODE_PRIVATE), flag + ".png");
	}

	/** Writes a 5x3 PNG, a size no regenerated flag has, as the flag's cache file. */
	private void writeMarkerFlag(String flag) throws Exception {
		try (FileOutputStream out = new FileOutputStream(cachedFlag(flag))) {
			// PNG ignores the quality value of 100; what matters is the 5x3 size, which rowFlag
			// can later detect.
			Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private Bitmap rowFlag(ListView rows, int position) {
		ImageView flag = (ImageView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.country_list_item_CountryFlag);
		// The cast assumes the adapter sets the flag as a bitmap drawable; any other drawable
		// throws ClassCastException.
		return ((BitmapDrawable) flag.getDrawable()).getBitmap();
	}

	/** Job 9: a downloaded anthem is copied to Ringtones, registered and made the default ringtone. */
	@Test
	public void downloadedAnthemBecomesRingtone() throws Exception {
		File anthem = new File(app.getDir("CountriesAnthem", Context.MODE_PRIVATE), "brazil.wav");
		// Placing the anthem in the private CountriesAnthem directory means no download is needed;
		// the source path is resolved against the working directory.
		Files.copy(new File("stubs/anthems/brazil.wav").toPath(), anthem.toPath());
		ImageView button = tapRingtoneOnBrazil();

		runRingtoneService();

		File ringtone = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "brazil.wav");
		assertTrue(ringtone.exists());
		// Equal lengths show the whole anthem was copied into the public Ringtones directory.
		assertEquals(anthem.length(), ringtone.length());
		assertEquals(1, provider.rows.size());
		assertEquals(ringtone.getAbsolutePath(), provider.rows.get(0).getAsString("_data"));
		assertEquals(Boolean.TRUE, provider.rows.get(0).getAsBoolean("is_ringtone"));
		// provider.insert appends rows.size() to the uri, so the first insert gets id 1, and that
		// uri must have become the system default ringtone.
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(ringtone.getAbsolutePath()), 1),
				RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		assertEquals("Brazil anthem succesfully set as ringtone!", ShadowToast.getTextOfLatestToast());
		// The flag reads false again once the service has finished, on success as on failure.
		assertFalse(CountryBank.getInstance(app).isRingtoneSet());
		assertEquals(0, button.getDrawable().getLevel());
	}

	/** Rule: without a downloaded anthem the service says so, registers nothing and resets the button. */
	@Test
	public void missingAnthemIsReported() {
		ImageView button = tapRingtoneOnBrazil();

		runRingtoneService();

		assertEquals("Anthem not downloaded!", ShadowToast.getTextOfLatestToast());
		// No row is inserted when there is no anthem file to copy.
		assertTrue(provider.rows.isEmpty());
		assertFalse(CountryBank.getInstance(app).isRingtoneSet());
		assertEquals(0, button.getDrawable().getLevel());
	}

	/** Job 17: a new version writes every flag to the cache; a later start marks them cached and the list reads them. */
	@Test
	public void flagCacheWrittenThenUsedOnLaterStart() throws Exception {
		startList();
		// With no stored version, the first start writes every flag to the cache but marks no
		// country as file-based yet.
		for (Country country : (List<Country>) CountryBank.getInstance(app).getCountries()) {
			assertTrue(cachedFlag(country.getCountryFlag()).exists());
			assertFalse(country.isFileBased());
		}
		// The stored "1.0" is the version later starts treat as unchanged.
		assertEquals("1.0", PreferenceManager.getDefaultSharedPreferences(app).getString("version", null));
		// Overwriting Australia's cached file lets the second start prove that the list reads the
		// cache instead of redrawing the flag.
		writeMarkerFlag("australia");

		// The second start runs after Host.reset() and relies on the cache files and the stored
		// version still being on disk.
		Host.reset();
		ListView rows = startList();

		for (Country country : (List<Country>) CountryBank.getInstance(app).getCountries()) {
			assertTrue(country.isFileBased());
		}
		// Row 0 is Australia; a 5x3 bitmap can only have come from the marker file.
		assertEquals(5, rowFlag(rows, 0).getWidth());
		assertEquals(3, rowFlag(rows, 0).getHeight());
	}

	/** Rule: with the version unchanged, a missing flag file is regenerated and its country stays uncached. */
	@Test
	public void missingCachedFlagIsRegenerated() throws Exception {
		// Storing the current version first makes this start take the unchanged-version path,
		// where only missing files are regenerated.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("version", "1.0").commit();
		writeMarkerFlag("australia");

		startList();

		assertTrue(cachedFlag("brazil").exists());
		// Brazil had no file, so its flag is regenerated and its country stays uncached, while
		// Australia's existing marker makes country 1 file-based.
		assertFalse(CountryBank.getInstance(app).getCountryById(2).isFileBased());
		assertTrue(CountryBank.getInstance(app).getCountryById(1).isFileBased());
	}
}
