/*
 * Builds the on-disk flag cache for the selected countries. The app version passed in the intent
 * is compared with the installed APK's version: if they match, an existing PNG is reused and its
 * country marked file-based; otherwise each flag is decoded from its drawable and written again.
 * After a mismatch, the APK version is stored under the "version" default shared preference.
 */
package com.lorlerix.myanthem.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorlerix.myanthem.R;
import com.lorlerix.myanthem.data.Country;
import com.lorlerix.myanthem.data.CountryBank;
import com.lorlerix.utils.ImageUtils;
import com.lorlerix.utils.ToastStyler;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes each selected country's flag as a PNG into the private "CountryFlag_cache" directory,
 * which AnthemDownloaderService reads for file-based countries.
 */
public class CountryFlagCacheCheckService extends IntentService {
	
	private File cacheDirectory;
	
	public CountryFlagCacheCheckService() {
		super("CountryFlagCacheCheckService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		long serviceExecutionTime = SystemClock.uptimeMillis();
		
		Log.d("com.lorlerix.myanthem.countrydlagcachecheckservice", "CountryFlagCacheCheckService started");
		
		String appVersionFromIntent = intent.getStringExtra("com.lorlerix.myanthem.CountryFlagCacheCheckService.AppVersion");
		String appVersionFromApk;
		
		appVersionFromApk = ToastStyler.getAppVersion(getApplicationContext());
	
		Log.d("com.lorlerix.myanthem.countrydlagcachecheckservice", "App version received from intent: "+(appVersionFromIntent==null ? "null" : appVersionFromIntent));
		
		Log.d("com.lorlerix.myanthem.countrydlagcachecheckservice", "App version from apk: "+appVersionFromApk);
		
		Boolean appVersionChanged = false;
		// TextUtils.equals treats two nulls as equal, so a missing extra counts as a change only
		// when the APK version is non-null.
		if(TextUtils.equals(appVersionFromApk, appVersionFromIntent))
			appVersionChanged = false;
		else
			appVersionChanged = true;
		
		//Cache directory reference
		cacheDirectory = this.getApplicationContext().getDir("CountryFlag_cache", Context.MODE_PRIVATE);
		
		ArrayList<Country> countries = CountryBank.getInstance(getApplicationContext()).getSelectedCountries();
		for(Country country : countries){
		
			Boolean countryFlagCached = false;
			
			// The name is the flag name plus ".png"; a flag named x becomes <cache>/x.png.
			String countryFlagPath = cacheDirectory.getPath()+ "/" + country.getCountryFlag()+".png";
			
			File countryFlagFile = new File(countryFlagPath);
			// Only countries whose cached file is reused are marked file-based here.
			if(countryFlagFile != null && appVersionChanged == false && countryFlagFile.exists()){
				countryFlagCached = true;
				// Regenerated countries are not touched here and keep whatever file-based value
				// they already had.
				country.setFileBased(countryFlagCached);
			}
				
			//Regenerate the cached flag from the drawable resource
			if(!countryFlagCached){

				// The size comes from the country_fragment_flag integer resources;
				// AnthemDownloaderService rescales the cached bitmap to its notification size
				// anyway.
				Bitmap flagBitmap =ImageUtils.decodeSampledBitmap( 
						getApplicationContext().getResources(),
						getApplicationContext().getResources().getIdentifier(country.getCountryFlag(), "drawable", getApplicationContext().getPackageName()),
						getApplicationContext().getResources().getInteger(R.integer.country_fragment_flag_width),
						getApplicationContext().getResources().getInteger(R.integer.country_fragment_flag_height));
				
				// Saved at the same path checked above, so a later run with an unchanged version
				// reuses it.
				ImageUtils.saveBitmap(flagBitmap, countryFlagFile);
				
			}
		}
		
		// Only a mismatch writes the preference; commit writes it synchronously on this worker
		// thread.
		if(appVersionChanged)
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("version", appVersionFromApk).commit();
			
	    Log.d("com.lorlerix.myanthem.countrydlagcachecheckservice", "Flag cache for all countries generated. End Service! Excution time: "+(SystemClock.uptimeMillis()-serviceExecutionTime)+" ms");
	}
}
