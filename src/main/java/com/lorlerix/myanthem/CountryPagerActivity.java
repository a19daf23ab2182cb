/*
 * Hosts a swipeable pager of country detail pages and keeps it in step with the app's background
 * work. onCreate reads the requested country id, clears the notification, shows or hides the
 * banner ad, builds the country list and pages, reuses or adds the spinner task fragment, and
 * jumps to the matching page. Broadcast receivers registered in onResume and removed in onPause
 * call back into this activity while it is in the foreground. refreshCurrentFragment is the one
 * place where the visible page's play or ringtone button is redrawn, and the spinner progress
 * callback uses it too. The page listener writes selectedCountry, and the share menu reads it.
 */
package com.lorlerix.myanthem;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lorlerix.myanthem.data.Country;
import com.lorlerix.myanthem.data.CountryBank;

import java.util.ArrayList;

public class CountryPagerActivity extends ActionBarActivity implements SpinnerHandlerCallbacks
{
	private ViewPager countryPager;
	/**
	 * The list the pager pages over. The page listener maps a position to a country by indexing
	 * into it, so it must hold the same order as the adapter's pages.
	 */
	ArrayList<Country> countries;
	
	private AnthemDownloadReceiver appDownloadReceiver;
	private AnthemPlayFinishReceiver anthemFinishReceiver;
	private DownloadAllAnthemsFinishReceiver downloadAllAnthemsReceiver;
	private RingtoneHandlingFinishReceiver ringtoneReceiver;
	
	/**
	 * Set by CountryPagerPageListener on page change. It stays null until a page is selected, and
	 * the share menu then falls back to generic text.
	 */
	Country selectedCountry;
	
	private AdView adView;
	
	//Saving fragment for later use
	private SpinnerHandlerTaskFragment spinnerFragment;

	/**
	 * The screen name is set on the shared app tracker before the view hit is sent, so the hit
	 * carries that name.
	 */
	private void trackScreen(String screenName)
	{
		GaAnalytics application = (GaAnalytics) getApplication();
	    Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
	    tracker.setScreenName(screenName);
	    tracker.send(new HitBuilders.AppViewBuilder().build());
	    
	}
	
	final void trackEvent(String category, String action, String label, long value)
	{
		GaAnalytics application = (GaAnalytics) getApplication();
	    Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
	    tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
	}
	
	private void setupAds()
	{
		// Ads are only requested when Play services reports SUCCESS. Any other status is logged
		// and sent as an analytics event with the status code as its label.
		int googlePlayServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(googlePlayServicesStatus == ConnectionResult.SUCCESS)
		{
			Log.d("com.lorlerix.myanthem.CountryPagerActivity.LOG","Google Play services is available, create Ad");
			
			adView = (AdView) this.findViewById(R.id.country_pager_bottom_adView);
			// Register the test devices and load an ad into the AdMob banner view.
		    AdRequest adRequest = new AdRequest.Builder()
		    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    .addTestDevice("543AF438670AC95055EF308C8FCB27D2")
		    .addTestDevice("3242389CB57C9DD0629E84AE8A25FEBA")
		    .addTestDevice("6C37AAF3667000840380CFF49D7A24EC")
		    .addTestDevice("1175A0CFE729E650A08FE4E140BEC7CA")
		    .addTestDevice("E1DE4073568368FFEC9894801CACA30F")
		    .addTestDevice("E2C597D7387BD3F97E80AB6B50FB5084")
		    .addTestDevice("9CE54CBD114B9C1A06C6160F44832C34")
		    .addTestDevice("BCA816FE6234A7362C0A821BCFB57E00")
		    .build();

		      // Start loading the ad in the background.
		      adView.loadAd(adRequest);
		      //Show adds
		      adView.setVisibility(View.VISIBLE);
		}
		else
		{
			Log.d("com.lorlerix.myanthem.CountryPagerActivity.LOG","Google Play services is not available. " + String.valueOf(googlePlayServicesStatus));
			trackEvent("Ads", "Google Play Services not available",String.valueOf(googlePlayServicesStatus),0);
		}
		
	}

	private void hideAds()
	{
		Log.d("com.lorlerix.myanthem.CountryPagerActivity.LOG","Hiding adds from view");
		
		// adView is only assigned by setupAds, so it is null here unless ads were set up earlier.
		// In that case the view is looked up just so it can be hidden.
		if (adView != null)
		{
			adView.destroy();
			adView.setVisibility(View.GONE);
		}
		else
		{
			adView = (AdView) this.findViewById(R.id.country_pager_bottom_adView);
			adView.setVisibility(View.GONE);
		}
	}
	public void startSpinnerTask()
	{
		// spinnerFragment is null only before onCreate assigns it, so these calls do nothing that
		// early.
		if(spinnerFragment != null)
		{
			Log.d("com.lorlerix.myanthem.CountryPagerActivity.LOG", "Starting task in SpinnerHandlerTaskFragment");
			spinnerFragment.startTask();
		}
	}
	
	@Override
	public void onTaskStarted() 
	{
		//Nothing here
	}

	@Override
	public void onTaskCancelled()
	{
		//Nothing here
	}

	/**
	 * Progress only touches the play button (id 0). refreshCurrentFragment then decides whether
	 * the visible page should show it.
	 */
	@Override
	public void onProgress(int percent)
	{
		//Only the play button is refreshed
		refreshCurrentFragment(0);
	}

	@Override
	public void onTaskFinished()
	{
	}

	public void cancelSpinnerTask()
	{
		if(spinnerFragment != null)
		{
			Log.d("com.lorlerix.myanthem.CountryPagerActivity.LOG", "Canceling task in SpinnerHandlerTaskFragment");
			spinnerFragment.cancelTask();
		}
	}
	
	
	/**
	 * buttonIdToUpdate follows CountryDetailFragment.updateButtonImage, where 0 is the play button
	 * and 1 is the ringtone button.
	 */
	protected void refreshCurrentFragment(int buttonIdToUpdate)
	{
		if(countryPager != null)
		{
			FragmentStatePagerAdapter currentAdapter = (FragmentStatePagerAdapter)countryPager.getAdapter();
			int currenPostion = countryPager.getCurrentItem();
			// On a FragmentStatePagerAdapter, instantiateItem returns the fragment already held
			// for that position if there is one, so this fetches the visible page rather than
			// building a new one.
			CountryDetailFragment fragment = (CountryDetailFragment) currentAdapter.instantiateItem(countryPager, currenPostion);
			
			if(fragment != null)
			{
				int anthemPlayingCountryId = CountryBank.getInstance(getApplicationContext()).getPlayingCountryId();
				int status = CountryBank.getInstance(getApplicationContext()).getPlayerState();
				if(fragment.country != null)
				{
					int countryId = fragment.country.getId();
					// The update is skipped only for the play button, while a different country's
					// anthem has a player state from 1 to 12. Example: country 7 is playing with
					// state 5 and the visible page shows country 3, so id 0 is skipped and the
					// visible play icon is left as it is. Id 1 would still update the ringtone
					// icon.
					if(anthemPlayingCountryId != countryId && buttonIdToUpdate == 0 && status >0 && status <13 )
					{
						//DO NOTHING. LET SPINNER KEEP SPINNING
					}
					else
					{
						fragment.updateButtonImage(buttonIdToUpdate);
					}
				}
				else
				{
					fragment.updateButtonImage(buttonIdToUpdate);
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		Bundle extras = getIntent().getExtras();
		
		boolean launchedByNotification = false;
		// Both the extras bundle and the key are checked, so an intent without extras counts as
		// not launched by notification.
		if (extras != null)
		{
			if(extras.containsKey("com.lorlerix.myanthem.CountryPagerActivity.LaunchedByNotification"))
			{
				launchedByNotification = extras.getBoolean("com.lorlerix.myanthem.CountryPagerActivity.LaunchedByNotification");
			}
		}
		
		if(launchedByNotification)
		{
			Log.d("com.lorlerix.myanthem.CountryPagerActivity.LOG", "ContryPagerActivity started from notification");
			// Opened from a notification, this activity may have no list screen beneath it. Back
			// therefore brings CountryListActivity to the front, reusing an existing instance
			// rather than stacking a new one, and then finishes this activity.
			Intent intent = new Intent(this, CountryListActivity.class);
			// Set flags on the Intent to avoid creating a new activity on the stack
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}
		else
		{
			// On a normal back, the spinner task is cancelled before the activity leaves.
			cancelSpinnerTask();
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		long startTime = SystemClock.uptimeMillis();
		trackScreen("/CountryPagerActivity");
		
		//Check to see which country to show
    	int countryIdToShow = getIntent().getIntExtra("com.lorlerix.myanthen.country_fragment.country_id", 0);
    	
		//check if this activity was launched from notification
		boolean startedFromNotification = false;
		// The key matches the one read in onBackPressed, so a notification launch changes both
		// notification clearing and back behaviour.
		startedFromNotification = getIntent().getBooleanExtra("com.lorlerix.myanthem.CountryPagerActivity.LaunchedByNotification", false);
		
		//Clear notification since user clicked it
		if(startedFromNotification)
		{
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification id 1 is cleared. It must match the id the notification was posted with.
			notificationManager.cancel(1);
			Log.d("com.lorlerix.myanthem.CountryPagerActivity.LOG", "User clicked notification. Remove it from notification bar");
		}
		// The layout is set before the ad code runs, because setupAds and hideAds look up the ad
		// view with findViewById.
		setContentView(R.layout.country_pager_activity);
		
		//Read user ad settings
		Boolean showAds = false;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The "ads" preference defaults to false when absent. It is stored in CountryBank, and
		// isTestDevice then decides whether ads are set up or hidden.
		if(sharedPrefs.contains("ads"))
		{
			showAds = sharedPrefs.getBoolean("ads", false);
		}
		
		CountryBank.getInstance(getApplicationContext()).setTestDevice(showAds);

		//Setup ad
		if(!CountryBank.getInstance(getApplicationContext()).isTestDevice())
		{
			setupAds();
		}
		else
		{
			hideAds();
		}
		
		countryPager = (ViewPager) findViewById(R.id.country_pager);
		
		//Handle up navigation(button on action-bar)
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
    	
		// If the intent has no country id, countryIdToShow defaults to 0, and getCountryById(0) is
		// then dereferenced directly below.
		countries = CountryBank.getInstance(this).getCountries();
		
		//Check if country user wants is hidden content
		if (!(CountryBank.getInstance(this).getCountryById(countryIdToShow).isSelected()))
    	{
			Log.d("com.lorlerix.myanthem.CountryPagerActivity.LOG", "Hiden country received from notification.");
    		Country hiddenCountry = CountryBank.getInstance(this).getCountryById(countryIdToShow);
    		// A country that is not selected is marked file based and put at index 0, so it gets a
    		// page. The list loop below then finds it at position 0.
    		hiddenCountry.setFileBased(true);
    		
    		//Show the given country since included in notification
			countries.add(0, hiddenCountry);
    	}
		//Start and attach ASyncTask to fragment or get already attached one
		FragmentManager fm = getSupportFragmentManager();
		
		
		//retrieve saved task fragment if available
		spinnerFragment = (SpinnerHandlerTaskFragment )fm.findFragmentByTag("com.lorlerix.myanthem.CountryPagerActivity.SpinnerHandlerTaskFragment");
		
		// The fragment is looked up by tag first, so an activity re-created with saved state
		// reuses the one the FragmentManager restored instead of adding a second.
		if (spinnerFragment == null)
		{
			//No instance found, let's create one and add it to activity
			spinnerFragment = new SpinnerHandlerTaskFragment();
			fm.beginTransaction().add(spinnerFragment, "com.lorlerix.myanthem.CountryPagerActivity.SpinnerHandlerTaskFragment").commit();
		}
		
		// The page listener is attached before the search loop, so moving to the matched index
		// through setCurrentItem reaches it.
		countryPager.setAdapter(new CountryPagerAdapter(this, fm));
		
		//Set page change listener with reference to this activity
		countryPager.setOnPageChangeListener(new CountryPagerPageListener(this));
		
		//Go through the list and if we have a match, set that index
		for(int i=0; i<countries.size(); i++)
		{
			// The first country with a matching id wins. With no match the pager stays on its
			// first page.
			if (countries.get(i).getId() == countryIdToShow)
			{
				countryPager.setCurrentItem(i);
				break;
			}
		}
		
		Log.d("com.lorlerix.myanthem.CountryPagerActivity.LOG", "CountryPagerActivity onCreate() duration: " + String.valueOf(SystemClock.uptimeMillis() - startTime) + " ms");
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.country_pager_activity_action_items, menu);
        
        // Locate MenuItem with ShareActionProvider 
        MenuItem item = menu.findItem(R.id.action_share);
        
        // Fetch and store ShareActionProvider
        ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        
        // Create the share Intent
        Intent shareIntent = new Intent();
        String shareText = "A great app for finding out anthems of different countries! - " + getString(R.string.app_share_link);
        
        if(selectedCountry != null)
        {
        	// The text names the country that was selected when the menu was built.
        	shareText = "I heard " + selectedCountry.getCountryName() + "'s anthem from this cool app! - " + getString(R.string.app_share_link);
        }
        
        
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "MyAnthem");
        shareIntent.setType("text/plain");
        
        // Set the share Intent
        mShareActionProvider.setShareIntent(shareIntent);
        
        //track the fact that user shared
        trackEvent("Share", "Share app", shareText, 0);
        // The share event is sent each time the menu is built, not when the user actually shares.
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public void onDestroy()
	{
		// adView is non-null only if setupAds or hideAds assigned it, so destroy is skipped when
		// neither found the view.
		if(adView != null)
		{
			adView.destroy();
		}
		super.onDestroy();
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId()) 
	    {
		    // The share item is handled by its ShareActionProvider, so consuming the click here is
		    // all that is needed.
		    case R.id.action_share:
		    	
		        return true;
		    default:
		        return super.onOptionsItemSelected(item);
	    }
    }

	@Override
	public void onPause()
	{
		// Each receiver registered in onResume is removed here, so none of them call into this
		// activity while it is paused.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(appDownloadReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(anthemFinishReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadAllAnthemsReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(ringtoneReceiver);

		Log.d("com.lorlerix.myanthem.CountryPagerActivity.LOG", "Receivers unregistered");
		
		if(adView != null)
		{
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		//Broadcast receivers must be re-created since unregistered in onPause()
		//Register BroadcastReceivers
		IntentFilter appDownloadfilter = new IntentFilter("com.lorlerix.myanthem.AnthemDownloaderService.ACTION_DOWNLOAD_FINISH");
	    appDownloadfilter.addCategory(Intent.CATEGORY_DEFAULT);
	    appDownloadReceiver = new AnthemDownloadReceiver(this);
	    LocalBroadcastManager.getInstance(this).registerReceiver(appDownloadReceiver, appDownloadfilter);
	    
	    IntentFilter anthemFinishfilter = new IntentFilter("com.lorlerix.myanthem.ACTION_ANTHEM_FINISH_PLAYING");
	    anthemFinishfilter.addCategory(Intent.CATEGORY_DEFAULT);
	    anthemFinishReceiver = new AnthemPlayFinishReceiver(this);
	    LocalBroadcastManager.getInstance(this).registerReceiver(anthemFinishReceiver, anthemFinishfilter);
	    
	    IntentFilter allAnthemsDownloadFinishfilter = new IntentFilter("com.lorlerix.myanthem.ACTION_ANTHEM_DOWNLOAD_ALL_ANTHEMS_FINISH");
	    allAnthemsDownloadFinishfilter.addCategory(Intent.CATEGORY_DEFAULT);
	    downloadAllAnthemsReceiver = new DownloadAllAnthemsFinishReceiver(this);
	    LocalBroadcastManager.getInstance(this).registerReceiver(downloadAllAnthemsReceiver, allAnthemsDownloadFinishfilter);
	    
	    IntentFilter ringtoneHandlingFinishfilter = new IntentFilter("com.lorlerix.myanthem.ACTION_RINGTONE_HANDLING_FINISH");
	    ringtoneHandlingFinishfilter.addCategory(Intent.CATEGORY_DEFAULT);
	    ringtoneReceiver = new RingtoneHandlingFinishReceiver(this);
	    LocalBroadcastManager.getInstance(this).registerReceiver(ringtoneReceiver, ringtoneHandlingFinishfilter);
	    Log.d("com.lorlerix.myanthem.CountryPagerActivity.LOG", "Receivers registered");
	    
	    if(adView != null)
		{
			adView.resume();
		}	    
	}
}
