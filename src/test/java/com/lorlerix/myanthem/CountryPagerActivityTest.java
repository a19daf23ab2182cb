/*
 * Drives the country pager through the real list screen in Robolectric: openFromList builds the
 * list activity, clicks a row and lets Host build the pager from the intent the list fired, and
 * currentPage fetches the detail fragment's view for the pager's current item. The tests read that
 * view's text, visibility and drawables, or change the current item to check the title and the
 * share action. They rely on reset clearing the app's singletons first, so each test starts from
 * the bundled database with no player state or receivers left over.
 */
package com.lorlerix.myanthem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountryPagerActivityTest {

	@Before
	public void reset() {
		// Without this, CountryBank and the other singletons would keep filters, player state and
		// broadcast receivers from an earlier test run in the same process.
		Host.reset();
	}

	/** Taps the list row at the position (sorted by name: 0 Australia, 1 Brazil, 2 Canada...). */
	private static CountryPagerActivity openFromList(int position) {
		CountryListActivity list = Robolectric.buildActivity(CountryListActivity.class).setup().get();
		ListView rows = ((ListFragment) list.getSupportFragmentManager().findFragmentById(R.id.country_list_container)).getListView();
		// performItemClick needs a row view, so getView builds one from the adapter rather than
		// relying on laid-out children; position is passed as both the position and the id, so the
		// list's click handling sees the same number either way.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		// The pager is started through the list's intent, so startNext idles the main looper until
		// that intent appears and then builds the pager with it, carrying the chosen country.
		return Host.startNext(list, CountryPagerActivity.class);
	}

	private static View currentPage(CountryPagerActivity pager) {
		ViewPager countryPager = (ViewPager) pager.findViewById(R.id.country_pager);
		// instantiateItem returns the fragment the adapter already holds for that position once
		// the pager has set up its pages, so this yields the visible page's fragment rather than a
		// new one.
		return ((CountryDetailFragment) ((FragmentStatePagerAdapter) countryPager.getAdapter())
				.instantiateItem(countryPager, countryPager.getCurrentItem())).getView();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Job 5: a row opens its page with the database's details; a swipe sets the title. */
	@Test
	public void rowOpensCountryPageAndSwipeSetsTitle() {
		CountryPagerActivity pager = openFromList(1);
		View page = currentPage(pager);

		assertEquals("Brazil", text(page, R.id.country_fragment_CountryName));
		assertEquals("South America", text(page, R.id.country_fragment_Continent));
		assertNotNull(((BitmapDrawable) ((ImageView) page.findViewById(R.id.country_fragment_CountryFlag)).getDrawable()).getBitmap());
		assertEquals("Hino Nacional Brasileiro", text(page, R.id.country_fragment_AnthemTitle));
		assertEquals("Brazilian National Anthem", text(page, R.id.country_fragment_AnthemTitleEnglish));
		assertEquals("Francisco Manuel da Silva", text(page, R.id.country_fragment_AnthemComposer));
		assertEquals("6 September 1922", text(page, R.id.country_fragment_AnthemAdoptionDate));
		assertTrue(text(page, R.id.country_fragment_AnthemDescription).startsWith("The music was written in 1831"));
		assertTrue(text(page, R.id.country_fragment_AnthemLyrics).startsWith("Ouviram do Ipiranga"));
		assertTrue(text(page, R.id.country_fragment_AnthemLyricsEnglish).startsWith("The placid banks of the Ipiranga"));

		ViewPager countryPager = (ViewPager) pager.findViewById(R.id.country_pager);
		// One page per country in the database; position 1 is Brazil and 2 Canada, the same name
		// order as the list, so the title follows the current item.
		assertEquals(8, countryPager.getAdapter().getCount());
		assertEquals("Brazil", pager.getTitle().toString());
		// Changing the current item runs the pager's page-change handling, which the next
		// assertion shows renames the activity to the new country.
		countryPager.setCurrentItem(2);
		assertEquals("Canada", pager.getTitle().toString());
	}

	/** Rule: an "N/A" value hides its value, heading and dashed line; other sections stay. */
	@Test
	public void notAvailableSectionsAreHidden() {
		// Position 0 is Australia, whose English title and English lyrics sections are expected
		// hidden while its other sections stay visible.
		View page = currentPage(openFromList(0));

		for (int id : new int[] {R.id.country_fragment_dashed_line1, R.id.country_fragment_AnthemTitleEnglishHeading, R.id.country_fragment_AnthemTitleEnglish,
				R.id.country_fragment_dashed_line6, R.id.country_fragment_AnthemLyricsEnglishHeading, R.id.country_fragment_AnthemLyricsEnglish}) {
			assertEquals(View.GONE, page.findViewById(id).getVisibility());
		}
		for (int id : new int[] {R.id.country_fragment_AnthemTitle, R.id.country_fragment_dashed_line2, R.id.country_fragment_AnthemComposerHeading,
				R.id.country_fragment_AnthemComposer, R.id.country_fragment_AnthemAdoptionDate, R.id.country_fragment_AnthemDescription,
				R.id.country_fragment_dashed_line5, R.id.country_fragment_AnthemLyricsHeading, R.id.country_fragment_AnthemLyrics}) {
			assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
		}
	}

	/** Job 10: the flag zooms to the expanded image and a click on it zooms back. */
	@Test
	public void flagZoomsInAndBack() {
		View page = currentPage(openFromList(1));
		ImageView thumb = (ImageView) page.findViewById(R.id.country_fragment_CountryFlag);
		ImageView expanded = (ImageView) page.findViewById(R.id.country_fragment_CountryFlagExpandedImage_View);

		thumb.performClick();
		assertEquals(View.VISIBLE, expanded.getVisibility());
		assertEquals(R.drawable.brazil, shadowOf(expanded.getDrawable()).getCreatedFromResId());
		// Alpha 0 means the thumbnail is fully hidden while the expanded image shows; the delta of
		// 0 demands the exact value.
		assertEquals(0f, thumb.getAlpha(), 0f);

		expanded.performClick();
		// The zoom-back runs as an animation on the main looper, so right after the click the
		// expanded view is still visible; idling one second of looper time lets it complete,
		// leaving it GONE and the thumbnail's alpha back at 1.
		assertEquals(View.VISIBLE, expanded.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, expanded.getVisibility());
		assertEquals(1f, thumb.getAlpha(), 0f);
	}

	/** Job 11: after a swipe the share action carries the country's text. */
	@Test
	public void shareCarriesSelectedCountry() {
		CountryPagerActivity pager = openFromList(1);
		((ViewPager) pager.findViewById(R.id.country_pager)).setCurrentItem(2);
		// Clearing the log first means the last GaTracker entry can only come from the menu
		// rebuild below.
		ShadowLog.clear();
		// Rebuilding the options menu makes the activity create its share action for the current
		// page, Canada, and log the share event; Host.idle runs the posted menu work.
		pager.supportInvalidateOptionsMenu();
		Host.idle();

		Menu menu = shadowOf(pager).getOptionsMenu();
		assertTrue(MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share)) instanceof ShareActionProvider);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GaTracker");
		String shareText = "I heard Canada's anthem from this cool app! - " + pager.getString(R.string.app_share_link);
		// The tracker writes its events to the log under the tag GaTracker, so the share text is
		// checked through the last logged message rather than through the provider's intent.
		assertTrue(logs.get(logs.size() - 1).msg.contains("category=Share"));
		assertTrue(logs.get(logs.size() - 1).msg.contains("label=" + shareText));
	}
}
