/*
 * Drives CountryListActivity through Robolectric: each test builds and sets up an activity, acts
 * through the drawer, search view, back key or billing, then checks list rows, action-bar title,
 * ad visibility, the stored "ads" preference and log output. Helpers turn drawer positions into
 * tapped rows, read the listed names and collect analytics lines logged under the GaTracker tag.
 * Host.idle is called after taps and purchases, before the checks.
 */
package com.lorlerix.myanthem;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lorlerix.myanthem.billing.util.IabHelper;
import com.lorlerix.myanthem.billing.util.Purchase;
import com.lorlerix.myanthem.data.Country;
import com.lorlerix.myanthem.data.CountryBank;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountryListActivityTest {

	@Before
	public void reset() {
		Host.reset();
	}

	/** Job 2: every country is listed with its flag, name and continent. */
	@Test
	public void listShowsEveryCountryWithFlagNameAndContinent() {
		// Rows must appear in the table's order; each row is built with a null convertView so
		// fresh views are read.
		ListView list = list(start());
		String[][] expected = {{"Australia", "Oceania"}, {"Brazil", "South America"}, {"Canada", "North America"},
				{"France", "Europe"}, {"India", "Asia"}, {"Japan", "Asia"}, {"Kenya", "Africa"}, {"Romania", "Europe"}};
		assertEquals(expected.length, list.getCount());
		for (int i = 0; i < expected.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(expected[i][0], text(row, R.id.country_list_item_CountryName));
			assertEquals(expected[i][1], text(row, R.id.country_list_item_Continent));
			ImageView flag = (ImageView) row.findViewById(R.id.country_list_item_CountryFlag);
			// The flag must decode to a real bitmap; the country name is the assertion message.
			assertNotNull(expected[i][0], ((BitmapDrawable) flag.getDrawable()).getBitmap());
		}
	}

	/** Job 3: opening the drawer titles it; a continent tap filters, highlights and titles; the group header clears the highlight. */
	@Test
	public void drawerContinentFiltersListAndHighlightsRow() {
		CountryListActivity activity = start();
		// Opening without animation lets the title check run straight away.
		activity.drawerLayout.openDrawer(activity.drawerList, false);
		assertEquals("Menu", activity.getSupportActionBar().getTitle());

		// Child 3 of Continents is expected to be Europe, which leaves France and Romania and
		// makes Europe the title's first part.
		View europe = tapChild(activity, 0, 3);

		assertEquals(asList("France", "Romania"), names(activity));
		assertEquals("Europe", activity.getSupportActionBar().getTitle());
		assertEquals(color(R.color.DrawerMenuChildSelectedBackground), ((ColorDrawable) europe.getBackground()).getColor());
		// Tapping the Continents header must restore the row's normal background colour.
		tapGroup(activity, 0);
		assertEquals(color(R.color.DrawerMenuChildBackground), ((ColorDrawable) europe.getBackground()).getColor());
	}

	/** Job 4: a submitted name filters the list and title, expanding restores it, the close button clears it. */
	@Test
	public void searchFiltersByNameRestoresAndCloses() {
		ActivityController<CountryListActivity> controller = Robolectric.buildActivity(CountryListActivity.class).setup();
		CountryListActivity activity = controller.get();
		activity.searchMenuItem.expandActionView();
		// Passing true submits the query, and the search item is expected to collapse on submit.
		activity.searchView.setQuery("ia", true);
		assertFalse(activity.searchMenuItem.isActionViewExpanded());
		// The ACTION_SEARCH intent is delivered directly, reaching onNewIntent, which stores "ia"
		// as the name filter.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ia"));

		// A substring match on "ia": Australia, India and Romania contain it, the other five names
		// do not.
		assertEquals(asList("Australia", "India", "Romania"), names(activity));
		// No continent is set, so buildActionBarTitle gives "All countries" plus ": ia".
		assertEquals("All countries: ia", activity.getSupportActionBar().getTitle());
		activity.searchMenuItem.expandActionView();
		// Expanding again must bring the stored query back into the box.
		Host.idle();
		assertEquals("ia", activity.searchView.getQuery().toString());

		// The close button should reach collapseSearchView: all 8 rows, the plain title and an
		// empty box.
		activity.searchView.findViewById(R.id.search_close_btn).performClick();
		assertEquals(8, names(activity).size());
		assertEquals("All countries", activity.getSupportActionBar().getTitle());
		assertEquals("", activity.searchView.getQuery().toString());
	}

	/** Job 13: the drawer's "About" opens AboutActivity with the app's name and version. */
	@Test
	public void aboutMenuOpensAboutScreen() {
		CountryListActivity activity = start();
		// Menu child 1 is "About", per the order of childMap in onCreate.
		tapMenu(activity, 1);
		AboutActivity about = Host.startNext(activity, AboutActivity.class);
		assertEquals("MyAnthem", text(about.getWindow().getDecorView(), R.id.about_app_name));
		// The expected text is "Version " followed by the manifest's versionName.
		assertEquals("Version 1.0", text(about.getWindow().getDecorView(), R.id.about_app_version));
	}

	/** Job 14: "Remove ads" with the unpaid billing stand-in fails: ads stay, nothing stored, the error is tracked. */
	@Test
	public void removeAdsUnpaidKeepsAds() {
		// Play services are installed first so setupAds shows the banner that must stay visible.
		installPlayServices();
		CountryListActivity activity = start();
		// Menu child 2 is "Remove ads".
		tapMenu(activity, 2);
		Host.idle();
		assertEquals(View.VISIBLE, adView(activity).getVisibility());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ads", false));
		// A failed purchase is expected to send an event whose action is "Error purchasing".
		assertTrue(gaLogs().stream().anyMatch(m -> m.contains("action=Error purchasing")));
	}

	/** Job 14: an owned remove_ads purchase found by the start's inventory query hides the ads and is stored. */
	@Test
	public void ownedRemoveAdsHidesAdsAtStart() {
		// The purchase carries REMOVE_ADS_PAYLOAD, so handlePurchase accepts it during the
		// inventory query at start.
		IabHelper.grantPurchaseForTest(new Purchase("remove_ads", CountryListActivity.REMOVE_ADS_PAYLOAD));
		installPlayServices();
		CountryListActivity activity = start();
		Host.idle();
		// The accepted purchase must hide the banner, store "ads" as true and set the test-device
		// flag, the same state onCreate reads on the next start.
		assertEquals(View.GONE, adView(activity).getVisibility());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ads", false));
		assertTrue(CountryBank.getInstance(activity).isTestDevice());
	}

	/** Job 15: no banner without Play services; with it the banner shows and back shows the interstitial, whose close finishes. */
	@Test
	public void bannerWithPlayServicesAndInterstitialOnBack() {
		// Without Play services setupAds only logs, so the banner keeps the layout's GONE.
		assertEquals(View.GONE, adView(start()).getVisibility());
		installPlayServices();
		CountryListActivity activity = start();
		assertEquals(View.VISIBLE, adView(activity).getVisibility());
		assertEquals("Ad", adView(activity).getText().toString());

		// With the interstitial loaded, back shows it; its close listener then finishes the
		// activity and logs the close.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("com.lorlerix.myanthem.CountryListActivity.LOG").stream()
				.anyMatch(l -> l.msg.startsWith("Interstitial add closed")));
	}

	/** Job 16: the first list start shows no rate prompt, the second does. */
	@Test
	public void ratePromptOnSecondListStart() {
		// appLaunched runs in each onCreate, and the launch count carries over to the second start
		// within this test.
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		start();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		// The prompt uses a custom title view, not a plain title.
		assertEquals("Rate MyAnthem", ((TextView) shadowOf(prompt).getCustomTitleView()).getText().toString());
	}

	/** Job 18: the list's start logs its screen view and a drawer continent tap logs its event. */
	@Test
	public void analyticsScreenViewAndDrawerEvent() {
		CountryListActivity activity = start();
		// The screen view is expected with the screen name first and a screenview hit type.
		assertTrue(gaLogs().stream().anyMatch(m -> m.startsWith("/CountryListActivity") && m.contains("hitType=screenview")));
		// Child 2 of Continents is expected to be Asia, which becomes the event's label.
		tapChild(activity, 0, 2);
		assertTrue(gaLogs().stream().anyMatch(m -> m.contains("action=Navigation drawer search") && m.contains("label=Asia")));
	}

	private static CountryListActivity start() {
		// setup drives the activity through create, start, post-create and resume, so onCreate,
		// onPostCreate and onResume have all run.
		return Robolectric.buildActivity(CountryListActivity.class).setup().get();
	}

	private static ListView list(CountryListActivity activity) {
		// The fragment in the container is a ListFragment, so its ListView holds the listed
		// countries.
		return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.country_list_container)).getListView();
	}

	private static List<String> names(CountryListActivity activity) {
		ListView list = list(activity);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((Country) list.getItemAtPosition(i)).getCountryName());
		}
		return names;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int color(int id) {
		// Resolves the colour value to compare with the row's ColorDrawable.
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	private static AdView adView(CountryListActivity activity) {
		return (AdView) activity.findViewById(R.id.country_list_bottom_adView);
	}

	private static List<String> gaLogs() {
		List<String> messages = new ArrayList<>();
		// Collects the messages logged under the GaTracker tag, where the analytics hits are
		// expected.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GaTracker")) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static void installPlayServices() {
		// The banner tests rely on this package being installed for setupAds to take the ad
		// branch.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Taps the drawer row at the flat position, as laid out, and returns it. */
	private static View tapRow(CountryListActivity activity, long packedPosition, long id) {
		ExpandableListView drawer = activity.drawerList;
		// getChildAt counts only laid-out rows, so the flat position is shifted by the first
		// visible one; flat 5 with first visible 2 is child 3.
		int flat = drawer.getFlatListPosition(packedPosition);
		View row = drawer.getChildAt(flat - drawer.getFirstVisiblePosition());
		// performItemClick goes through the drawer's group and child click listeners, as a real
		// tap does.
		drawer.performItemClick(row, flat, id);
		Host.idle();
		return row;
	}

	private static View tapChild(CountryListActivity activity, int group, int child) {
		// For a child the id passed is the child index.
		return tapRow(activity, ExpandableListView.getPackedPositionForChild(group, child), child);
	}

	private static void tapGroup(CountryListActivity activity, int group) {
		tapRow(activity, ExpandableListView.getPackedPositionForGroup(group), group);
	}

	/** Collapses "Continents", expands "Menu" and taps its child. */
	private static void tapMenu(CountryListActivity activity, int child) {
		// With Continents collapsed, the Menu rows fall among the laid-out rows that tapRow reads.
		tapGroup(activity, 0);
		tapGroup(activity, 1);
		tapChild(activity, 1, child);
	}
}
