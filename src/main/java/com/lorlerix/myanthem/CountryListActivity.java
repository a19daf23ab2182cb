/*
 * Hosts the country list fragment and a view-less spinner fragment, and builds the navigation
 * drawer from CountryBank's continents plus a fixed menu. Filters live in CountryBank: drawer taps
 * set one through filterByContinent, submitted searches set the other in onNewIntent, and
 * refreshList re-reads both into the list and the title. Ads are set up or hidden in onCreate from
 * the stored "ads" preference, and billing setup also starts there. Local receivers for download,
 * play-finish and download-all events exist only between onResume and onPause, and they call back
 * into refreshFragment and trackEvent.
 */
package com.lorlerix.myanthem;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lorlerix.myanthem.billing.util.IabHelper;
import com.lorlerix.myanthem.billing.util.Purchase;
import com.lorlerix.myanthem.data.CountryBank;
import com.lorlerix.utils.AppRater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The list screen: countries filtered by the drawer's continents and the search box, with the
 * drawer's menu, ads and the remove-ads purchase.
 */
public class CountryListActivity extends ActionBarActivity implements SpinnerHandlerCallbacks
{
	/**
	 * Payload sent with the remove-ads purchase; handlePurchase accepts only purchases carrying it.
	 */
	static final String REMOVE_ADS_PAYLOAD = "com.lorlerix.myanthem.remove_ads";

	/**
	 * The app's billing key is not part of this tree; the billing helper gets it here.
	 */
	private static final String BILLING_KEY = "";

	/**
	 * Static, so every instance shares one helper; onCreate replaces it, onDestroy disposes it and
	 * sets it to null, and buyRemoveAds and onActivityResult check for null before using it.
	 */
	static IabHelper iabHelper;
	final InventoryListener inventoryListener = new InventoryListener(this);
	/**
	 * Each listener keeps a reference to this activity; purchaseFinishedListener is the one handed
	 * to launchPurchaseFlow in buyRemoveAds.
	 */
	final PurchaseListener purchaseFinishedListener = new PurchaseListener(this);

	DrawerLayout drawerLayout;
	ExpandableListView drawerList;
	private DrawerToggle drawerToggle;
	/**
	 * groupList fixes the drawer's group order and childMap each group's rows; the same
	 * collections go to NavigationDrawerAdapter, so drawer positions map to these indices.
	 */
	List<String> groupList;
	HashMap<String, List<String>> childMap;

	/**
	 * Set in onCreateOptionsMenu; collapseSearchView uses both, so it relies on the menu having
	 * been created.
	 */
	SearchView searchView;
	MenuItem searchMenuItem;

	/**
	 * Recreated in each onResume and unregistered in onPause, so the list reacts to these
	 * broadcasts only while it is in front.
	 */
	private CountryListAnthemDownloadReceiver appDownloadReceiver;
	private CountryListAnthemPlayFinishReceiver anthemFinishReceiver;
	private CountryListDownloadAllAnthemsFinishReceiver downloadAllAnthemsReceiver;

	/**
	 * Null until setupAds takes the ad branch or hideAds looks the view up; every lifecycle use
	 * checks for null first.
	 */
	private AdView adView;
	/**
	 * Non-null only after setupAds; hideAds sets it back to null so onBackPressed takes the normal
	 * path.
	 */
	private InterstitialAd interstitialAd;

	private SpinnerHandlerTaskFragment spinnerFragment;

	private void trackScreen(String screenName)
	{
		Tracker tracker = ((GaAnalytics) getApplication()).getTracker(TrackerType.APP_TRACKER);
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Package-private so the broadcast receivers in this package can report through the same
	 * tracker.
	 */
	final void trackEvent(String category, String action, String label, long value)
	{
		Tracker tracker = ((GaAnalytics) getApplication()).getTracker(TrackerType.APP_TRACKER);
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
	}

	private void setupAds()
	{
		// Ads are requested only when the check returns SUCCESS; otherwise the status code is
		// logged and sent as the event label, and the banner keeps the visibility the layout gives
		// it.
		int googlePlayServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (googlePlayServicesStatus == ConnectionResult.SUCCESS)
		{
			Log.d("com.lorlerix.myanthem.CountryListActivity.LOG", "Google Play services is available, create Ad");
			// One request is built and reused for the banner and the interstitial, with the
			// emulator registered as a test device.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

			adView = (AdView) findViewById(R.id.country_list_bottom_adView);
			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);

			//The interstitial is shown when the user leaves this screen
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			interstitialAd.setAdListener(new InterstitialCloseListener(this));
			interstitialAd.loadAd(adRequest);
		}
		else
		{
			Log.d("com.lorlerix.myanthem.CountryListActivity.LOG", "Google Play services is not available. " + String.valueOf(googlePlayServicesStatus));
			trackEvent("Ads", "Google Play Services not available", String.valueOf(googlePlayServicesStatus), 0);
		}
	}

	void hideAds()
	{
		Log.d("com.lorlerix.myanthem.CountryListActivity.LOG", "Hiding adds from view");
		// Works whether or not setupAds ran: with no adView yet it looks the view up so it can
		// still be hidden. Clearing interstitialAd makes back fall through to the normal action.
		if (adView != null)
		{
			adView.destroy();
		}
		else
		{
			adView = (AdView) findViewById(R.id.country_list_bottom_adView);
		}
		adView.setVisibility(View.GONE);
		interstitialAd = null;
	}

	void showAlert(String message)
	{
		new AlertDialog.Builder(this).setMessage(message).setNeutralButton("OK", null).show();
	}

	void buyRemoveAds()
	{
		// Does nothing before onCreate creates the helper or after onDestroy clears it; the result
		// returns with request code 10001 to onActivityResult, where the helper gets the first
		// look.
		if (iabHelper != null)
		{
			iabHelper.launchPurchaseFlow(this, "remove_ads", 10001, purchaseFinishedListener, REMOVE_ADS_PAYLOAD);
		}
	}

	/**
	 * Verifies a purchase against the payload that buyRemoveAds sends.
	 */
	boolean handlePurchase(Purchase purchase)
	{
		// Any other payload yields false, and calling equals on the constant means a null payload
		// also yields false instead of throwing.
		return REMOVE_ADS_PAYLOAD.equals(purchase.getDeveloperPayload());
	}

	private CountryListFragment getListFragment()
	{
		return (CountryListFragment) getSupportFragmentManager().findFragmentById(R.id.country_list_container);
	}

	private void refreshList()
	{
		// The title is rebuilt with the list so both reflect the filters just changed.
		getListFragment().refreshList();
		getSupportActionBar().setTitle(buildActionBarTitle());
	}

	/**
	 * Redraws the play state of the list's rows.
	 */
	void refreshFragment()
	{
		getListFragment().resetPlayView();
	}

	void filterByContinent(String continent)
	{
		// The drawer's continent is stored through setCountryFilter, which buildActionBarTitle
		// shows as the first part of the title; tapping Europe gives the title "Europe".
		CountryBank.getInstance(getApplicationContext()).setCountryFilter(continent);
		refreshList();
	}

	/**
	 * The continent filter, or "All countries", followed by the searched name when there is one.
	 */
	String buildActionBarTitle()
	{
		CountryBank countryBank = CountryBank.getInstance(getApplicationContext());
		// No filters gives "All countries"; a search for "ia" alone gives "All countries: ia";
		// Europe with a search for "fr" gives "Europe: fr".
		String title = TextUtils.isEmpty(countryBank.getCountryFilter()) ? "All countries" : countryBank.getCountryFilter();
		if (!TextUtils.isEmpty(countryBank.getContinentFilter()))
		{
			title += ": " + countryBank.getContinentFilter();
		}
		return title;
	}

	/**
	 * Collapses the search box and drops the name filter.
	 */
	void collapseSearchView()
	{
		// The views are collapsed first, then only the searched name is cleared; the drawer's
		// continent filter stays as it was.
		searchView.onActionViewCollapsed();
		searchMenuItem.collapseActionView();
		CountryBank.getInstance(getApplicationContext()).setContinentFilter("");
		refreshList();
	}

	public void startSpinnerTask()
	{
		// Does nothing until onCreate has found or added the spinner fragment.
		if (spinnerFragment != null)
		{
			spinnerFragment.startTask();
		}
	}

	public void cancelSpinnerTask()
	{
		if (spinnerFragment != null)
		{
			spinnerFragment.cancelTask();
		}
	}

	@Override
	public void onProgress(int progress)
	{
		// Progress from the spinner task goes straight to the list fragment's play level.
		getListFragment().updatePlayLevel(progress);
	}

	/**
	 * Required by SpinnerHandlerCallbacks; start, cancel and finish need no work on this screen.
	 */
	@Override
	public void onTaskStarted()
	{
	}

	@Override
	public void onTaskCancelled()
	{
	}

	@Override
	public void onTaskFinished()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		trackScreen("/CountryListActivity");
		setContentView(R.layout.country_list_activity);

		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager already holds the restored fragment, so one is
		// added only when the container is empty; otherwise a second copy would stack in it.
		if (fm.findFragmentById(R.id.country_list_container) == null)
		{
			fm.beginTransaction().add(R.id.country_list_container, new CountryListFragment()).commit();
		}
		// The spinner fragment has no view and is found again by tag, which keeps a single
		// instance across recreation.
		spinnerFragment = (SpinnerHandlerTaskFragment) fm.findFragmentByTag("com.lorlerix.myanthem.CountryListActivity.SpinnerHandlerTaskFragment");
		if (spinnerFragment == null)
		{
			spinnerFragment = new SpinnerHandlerTaskFragment();
			fm.beginTransaction().add(spinnerFragment, "com.lorlerix.myanthem.CountryListActivity.SpinnerHandlerTaskFragment").commit();
		}

		//Navigation drawer: the continents, then the menu options
		CountryBank countryBank = CountryBank.getInstance(getApplicationContext());
		// Group 0 is Continents and group 1 is Menu, whose rows 0, 1 and 2 are Download all
		// anthems, About and Remove ads.
		groupList = Arrays.asList("Continents", "Menu");
		childMap = new HashMap<String, List<String>>();
		// Copied into a new list so the drawer does not share CountryBank's collection.
		childMap.put("Continents", new ArrayList<String>(countryBank.getContinents()));
		childMap.put("Menu", Arrays.asList("Download all anthems", "About", "Remove ads"));

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ExpandableListView) findViewById(R.id.left_drawer);
		drawerList.setAdapter(new NavigationDrawerAdapter(this, groupList, childMap));
		drawerList.setOnChildClickListener(new NavigationChildClickListener(this));
		drawerList.setOnGroupClickListener(new GroupClickListener(this));
		// Continents start expanded, so their rows are the first children shown.
		drawerList.expandGroup(0);
		drawerToggle = new DrawerToggle(this, this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(buildActionBarTitle());

		//Read user ad settings
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A stored true means the ads were removed; it becomes CountryBank's test-device flag,
		// which picks hideAds over setupAds.
		countryBank.setTestDevice(sharedPrefs.getBoolean("ads", false));
		if (!countryBank.isTestDevice())
		{
			setupAds();
		}
		else
		{
			hideAds();
		}

		//Check the purchases
		iabHelper = new IabHelper(this, BILLING_KEY);
		iabHelper.startSetup(new IabSetupListener(this));

		// Each creation counts as one launch for AppRater.
		AppRater.appLaunched(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// syncState runs after onCreate's state restore, so the toggle icon matches the drawer's
		// restored open or closed state.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest intent.
		setIntent(intent);
		//A submitted search arrives here and filters the list by country name
		if (Intent.ACTION_SEARCH.equals(intent.getAction()))
		{
			String query = intent.getStringExtra(SearchManager.QUERY);
			// The query is stored through setContinentFilter, the value that buildActionBarTitle
			// appends after the colon and collapseSearchView clears.
			CountryBank.getInstance(getApplicationContext()).setContinentFilter(query);
			refreshList();
			trackEvent("Search", "Search by country name", query, 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.country_list_activity_action_items, menu);
		searchMenuItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(new SearchQueryListener(this));
		searchView.findViewById(R.id.search_close_btn).setOnClickListener(new SearchCloseClickListener(this));
		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new SearchViewExpandListener(this));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The toggle consumes the home button; every other item gets the default handling.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The billing helper sees every result first; anything it does not handle, or any result
		// once the helper is gone, goes to the default.
		if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Leaving the screen shows the interstitial when one is loaded; closing it finishes the screen.
	 */
	@Override
	public void onBackPressed()
	{
		// isLoaded stops a show before the ad has arrived; without a loaded interstitial back
		// behaves as usual.
		if (interstitialAd != null && interstitialAd.isLoaded())
		{
			interstitialAd.show();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy()
	{
		if (adView != null)
		{
			adView.destroy();
		}
		// Because iabHelper is static, setting it to null here keeps a later result from reaching
		// a disposed helper.
		if (iabHelper != null)
		{
			iabHelper.dispose();
			iabHelper = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		// Every receiver registered in onResume is removed here, so the next onResume can register
		// new ones without duplicates.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(appDownloadReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(anthemFinishReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadAllAnthemsReceiver);
		if (adView != null)
		{
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		appDownloadReceiver = new CountryListAnthemDownloadReceiver(this);
		registerLocalReceiver(appDownloadReceiver, "com.lorlerix.myanthem.AnthemDownloaderService.ACTION_DOWNLOAD_FINISH");
		anthemFinishReceiver = new CountryListAnthemPlayFinishReceiver(this);
		registerLocalReceiver(anthemFinishReceiver, "com.lorlerix.myanthem.ACTION_ANTHEM_FINISH_PLAYING");
		downloadAllAnthemsReceiver = new CountryListDownloadAllAnthemsFinishReceiver(this);
		registerLocalReceiver(downloadAllAnthemsReceiver, "com.lorlerix.myanthem.ACTION_ANTHEM_DOWNLOAD_ALL_ANTHEMS_FINISH");
		if (adView != null)
		{
			adView.resume();
		}
	}

	private void registerLocalReceiver(BroadcastReceiver receiver, String action)
	{
		IntentFilter filter = new IntentFilter(action);
		// A broadcast matches only if all of its categories are in the filter, so DEFAULT is added
		// to accept intents that carry it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}
}
