package com.lorlerix.myanthem.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.lorlerix.myanthem.services.CountryFlagCacheCheckService;
import com.lorlerix.utils.ToastStyler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Singleton loaded from the database on the first getInstance call. It holds all countries, the
 * continent list, the filter and player state, and starts the flag cache service.
 */
public class CountryBank {

private Context context;

// Declare the country data variable
private ArrayList<Country> countries;
private ArrayList<String> continents;

//Declare the constraint/filter variables
private String countryFilter = "";
private String continentFilter = "";
private String deviceId = null;

//Selected continent
private int selectedContinent = 0;

//Single instance of this class
private static CountryBank instance=null;

private int playingCountryId = 0xFFFFFF;
private int playerState = 0;

private boolean ringtoneSet = false;
boolean testDevice = false;

//Database
DatabaseHelper database;

//Singleton constructor
private CountryBank(Context context) {
	this.context = context;
	countries = new ArrayList<Country>();
	
	Cursor countryCursor = getDatabase().queryCountries();
	
	// The do-while reads a row before checking for more, so the query must return at least one
	// row.
	countryCursor.moveToFirst();
	
	Country country;
	
	do {
		country = new Country();
		
		// Set the data to current country
		country.setId(countryCursor.getInt(countryCursor.getColumnIndex(DatabaseHelper.DB_KEY_ANTHEM_DETAILS_ID)));
		country.setCountryName(countryCursor.getString(countryCursor.getColumnIndex(DatabaseHelper.DB_KEY_ANTHEM_DETAILS_COUNTRY_NAME)));
		country.setContinentName(countryCursor.getString(countryCursor.getColumnIndex(DatabaseHelper.DB_KEY_ANTHEM_DETAILS_CONTINENT_NAME)));
		// Keeps only the base name of the flag file, for example "abc.png" becomes "abc".
		country.setCountryFlag(countryCursor.getString(countryCursor.getColumnIndex(DatabaseHelper.DB_KEY_ANTHEM_DETAILS_COUNTRY_FLAG)).replace(".png", ""));
		country.setFileBased(false);
		// Every country starts selected, meaning no filter is applied yet.
		country.setSelected(true);
		
		//Add selected country to array list
		countries.add(country);
	} while (countryCursor.moveToNext());
	
	countryCursor.close();
	
	//Get a list of all continents
	Cursor continentCursor = this.getDatabase().queryContinents();
	
	continentCursor.moveToFirst();
	continents = new ArrayList<String>();
	// Entry 0 matches the default selectedContinent of 0, and setCountryFilter compares against
	// this same literal.
	continents.add("All countries");
	
	do {
		continents.add(continentCursor.getString(continentCursor.getColumnIndex(DatabaseHelper.DB_KEY_CONTINENT_NAME)));
	}while (continentCursor.moveToNext());
	
	continentCursor.close();
	
	
	// Timing is only logged.
	long startTime = SystemClock.uptimeMillis(); 
	//Retreive device uniquie ID
	deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	// Upper-cased with Locale.ENGLISH, so the result does not depend on the device locale.
	deviceId = ToastStyler.hash(deviceId).toUpperCase(Locale.ENGLISH);
	Log.d("com.lorlerix.myanthem.CountryBank.LOG", "testDeviceId retreived("+deviceId+")");
	long endTime = SystemClock.uptimeMillis();
	Log.i("com.lorlerix.myanthem.CountryBank.LOG", "Excution time: "+(endTime-startTime)+" ms");
	
	//Retreive current app version
	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   
	String version = null;
	   
		// version stays null when the preference is missing, and the service then gets a null
		// extra.
		if (sharedPrefs.contains("version") == true) {
			version = sharedPrefs.getString("version", null);
		}
	   
	//Start service to check the country flag cache
	Intent flagCacheCheckIntent = new Intent(context, CountryFlagCacheCheckService.class);
	flagCacheCheckIntent.putExtra("com.lorlerix.myanthem.CountryFlagCacheCheckService.AppVersion", version);
	
	context.startService(flagCacheCheckIntent);

}

@SuppressWarnings("unchecked")
public static CountryBank getInstance(Context context) {
	
	if (instance == null) {
		instance = new CountryBank(context.getApplicationContext());
		}
	return instance;
}

//Set private fields using get and set methods
public void setPlayerState(int playerState) {
	this.playerState = playerState;
}

public void setContinentFilter(String continentFilter) {
	
	// Only countries whose continent matches the stored countryFilter are re-evaluated. Among
	// them, the ones whose country name lacks the given text are deselected. All other countries
	// keep their current state.
	for (Country selectedCountry : countries) {
		if (TextUtils.isEmpty(this.countryFilter) || TextUtils.isEmpty(this.countryFilter) ||
			selectedCountry.getContinentName().toLowerCase(Locale.US).contains(this.countryFilter.toLowerCase(Locale.US))) {
			
			//Check if country is selected, and update selected status accordingly
			selectedCountry.setSelected(true);
			if (TextUtils.isEmpty(continentFilter) == false) {
				if (selectedCountry.getCountryName().toLowerCase(Locale.US).contains(continentFilter.toLowerCase(Locale.US))==false) {
					selectedCountry.setSelected(false);
				}
			}
		}
	}
	this.continentFilter = continentFilter;
}

public void setRingtoneSet(boolean ringtoneSet) {
	this.ringtoneSet = ringtoneSet;
}

public boolean isRingtoneSet() {
	return this.ringtoneSet;
}

public int getPlayerState() {
	return this.playerState;
}

public void setPlayingCountryId(int countryId) {
	this.playingCountryId = countryId;
	
	//Speical case of country id 0xFFFFFF, tracked using the player state
	if (countryId != 0xFFFFFF) {
		this.playerState = 1; 
	} else {
		this.playerState = 0;
	}
}

public void setCountryFilter(String countryFilter) {

	// countryFilter is matched against continent names, case-insensitively, so "asia" keeps
	// countries in "Asia".
	for (Country selectedCountry : countries) {
		//Reset country selection status by default
		selectedCountry.setSelected(true);
		
		if (!countryFilter.equals("All countries") && selectedCountry.getContinentName().toLowerCase(Locale.US).contains(countryFilter.toLowerCase(Locale.US))==false) {
			selectedCountry.setSelected(false);
			}
	}
	
	//Setting the local country filter to "All countries" would render all of the countries
	if (!countryFilter.equals("All countries")) {
		this.countryFilter = countryFilter;
	} else {
		// Stored as empty, so setContinentFilter treats it as no filter.
		this.countryFilter = "";
	}
	// A new continent choice always clears the text filter.
	this.continentFilter = "";
}

public void setTestDevice(boolean testDevice) {
	this.testDevice = testDevice;
}

public int getPlayingCountryId() {
	return this.playingCountryId;
}

public void setSelectedContinent(int selectedContinent) {
	this.selectedContinent = selectedContinent;
}


public int getSelectedContinent() {
	return this.selectedContinent;
}

/**
 * Linear search; returns null when no country has this id.
 */
public Country getCountryById(int id) {
	
	Country selectedCountry = null;
	
	for(Country country : countries) {
		if (country.getId() == id) {
			selectedCountry = country;
			break;
		}
	}
	
	return selectedCountry;
}

public boolean isTestDevice() {
	return this.testDevice;
}

public String getContinentFilter() {
	return this.continentFilter;
	}
	
public String getCountryFilter() {
	return this.countryFilter;
	}

//Return the countries selected by the current filters
public ArrayList<Country> getSelectedCountries() {
	// A new list is built on each call, but the Country objects are the ones held by the bank.
	ArrayList<Country> selectedCountries = new ArrayList<Country>();
	
	for(Country country : countries) {
		if (country.isSelected() == true) {
			selectedCountries.add(country);
		}
	}
		
	return selectedCountries;
}

public ArrayList<Country> getCountries() {
	// Returns the internal list itself, so changes made by callers affect the bank.
	return this.countries;
}

public ArrayList<String> getContinents() {
	return continents;
}

/**
 * Opened lazily. The result is null when context is null or preparing the database threw.
 */
public DatabaseHelper getDatabase() {
	if (database == null) {
		initDatabase();
	}
	return database;
}

//Init database data members
public void initDatabase() {
	if (context != null) {
		
		database = new DatabaseHelper(context);
		
		try {
			database.prepareDatabase();
			database.openDatabase();
		} catch (IOException e) {
			// The helper is dropped, so the next getDatabase call tries again.
			database.close();
			database = null;
			}
		}
	}

public void closeDatabase() {
	
	if (database != null) {
		database.close();
		database = null;
		}
	}


public void release() {
	
}


}
