/*
 * Copies a prebuilt SQLite database from the app's assets to the app's database path, then opens
 * it read-only for the query methods. Callers must run prepareDatabase before openDatabase. Each
 * query returns null until openDatabase has set the database field. When the version stored in an
 * existing file is below DB_VERSION, onUpgrade copies the asset over the file again.
 */
package com.lorlerix.myanthem.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;


import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	public static final String DB_NAME = "myanthemdb.db";
	/**
	 * prepareDatabase compares this with the version stored in the file. For example, a file at
	 * version 5 with this set to 6 is replaced by the asset copy.
	 */
	private static final int DB_VERSION = 6;
	
	//Country table fields
	public static final String DB_TABLE_ANTHEM_DETAILS = "anthem_details";
	public static final String DB_KEY_ANTHEM_DETAILS_ID = BaseColumns._ID;
	public static final String DB_KEY_ANTHEM_DETAILS_COUNTRY_NAME = "country_name";
	public static final String DB_KEY_ANTHEM_DETAILS_COUNTRY_FLAG = "country_flag";
	public static final String DB_KEY_ANTHEM_DETAILS_CONTINENT_NAME = "continent_name";
	
	//Anthem details fields
	public static final String DB_KEY_ANTHEM_DETAILS_TITLE = "title";
	public static final String DB_KEY_ANTHEM_DETAILS_TITLE_ENGLISH = "title_english";
	public static final String DB_KEY_ANTHEM_DETAILS_COMPOSER = "composer";
	public static final String DB_KEY_ANTHEM_DETAILS_ADOPTION_DATE = "adoption_date";
	public static final String DB_KEY_ANTHEM_DETAILS_LYRICS = "lyrics";
	public static final String DB_KEY_ANTHEM_DETAILS_LYRICS_ENGLISH = "lyrics_english";
	public static final String DB_KEY_ANTHEM_DETAILS_ANTHEM_DESCRIPTION = "anthem_description";


	
	//Continent table fields
	public static final String DB_TABLE_CONTINENT = "continent";
	public static final String DB_KEY_CONTINENT_NAME = "continent_name";
	
	private SQLiteDatabase database;
	private String databasePath;
	
	//Application context
	private final Context context;
	
	public DatabaseHelper(Context context) {
		
		// On a missing file, getReadableDatabase creates an empty database and calls onCreate,
		// which adds nothing; the asset copy then overwrites that file.
		super(context, DB_NAME, null, DB_VERSION);
		
		//Save the application context to the data member
		this.context = context;
			
		//Set the path for the database
		databasePath = this.context.getDatabasePath(DB_NAME).getPath();	
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	
//Check if the database exists on the file system
	private boolean databaseExists() {
		
		SQLiteDatabase dbCheck = null;
		
		try {
			// Opening throws SQLiteException when the file is missing or unreadable, so dbCheck
			// stays null in that case.
			dbCheck = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
			Log.i("com.lorlerix.myanthem.databasehelper", "Database exists");
		} catch (SQLiteException e) {
			Log.i("com.lorlerix.myanthem.databasehelper", "Database doesn't exist.");
			}
		
		if (dbCheck != null) {
			dbCheck.close();
		}
		// The handle is already closed, but a non-null reference still records that the open
		// succeeded.
		return (dbCheck == null) ? false:true;
	}
	
	
	private void copyDatabaseFromAssets() throws IOException {
		
		try (InputStream startDatabase = context.getAssets().open(DB_NAME);
				OutputStream outputDatabase = new FileOutputStream(databasePath)) {
			
			// Copies in 1024-byte chunks until read returns 0 or less. The try-with-resources
			// block closes both streams even when a write throws.
			byte[] buffer = new byte [1024];
			int length;
			
			while ((length = startDatabase.read(buffer))>0) {
				outputDatabase.write(buffer,0 ,length);
			}
			
			outputDatabase.flush();
		}
		
		Log.i("com.lorlerix.myanthem.databasehelper", "Copy of the database from assets finalized");	}
	
	
	public void prepareDatabase () throws IOException {
		
		if (databaseExists()) {
			
			// Opens the file again only to read the version stored in it.
			SQLiteDatabase dbCheck = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
			int oldVersion = dbCheck.getVersion();
			int newVersion = DB_VERSION;
			
			dbCheck.close();
			if (newVersion > oldVersion) {
				// onUpgrade ignores its db argument, so the closed handle passed here is never
				// used.
				onUpgrade(dbCheck, oldVersion, newVersion);
			}
			Log.i("com.lorlerix.myanthem.databasehelper", "Database exists, nothing created");
		} else {
			//Create the database
			try {
				// Creates the databases directory and an empty file, then closes the helper's
				// handle before the asset copy overwrites that file.
				this.getReadableDatabase();
				this.close();
				Log.i("com.lorlerix.myanthem.databasehelper", "Empty database created");	
				} catch (SQLiteException e) {
					Log.i("com.lorlerix.myanthem.databasehelper", "Error creating empty database");
				}
			
			//Copy the database
			try {
				copyDatabaseFromAssets();
				Log.i("com.lorlerix.myanthem.databasehelper", "Database copied from assets");
			} catch (IOException e) {
				Log.i("com.lorlerix.myanthem.databasehelper", "Error copying database");
				// The IOException is rethrown; CountryBank.initDatabase catches it, closes this
				// helper and leaves its database null.
				throw e;
			}
		}
	}
	
	public void openDatabase() {
		
		// The query methods all read through this read-only handle.
		database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
		Log.i("com.lorlerix.myanthem.databasehelper", "Database open");
	}
	
	@Override
	public synchronized void close() {
		
		// Closes the handle from openDatabase, then the one the parent class opened in
		// getReadableDatabase.
		if (database != null) {
			database.close();
		}
		super.close();
		Log.i("com.lorlerix.myanthem.databasehelper", "Database closed");
	}
	
	//Database static queries
	public Cursor queryCountries() {
		
			// Returns the columns id, country name, continent name and flag file, joined on
			// continent_id and sorted by country name.
			return (database!=null) ? database.rawQuery("SELECT anthem_details._id, anthem_details.country_name, continent.continent_name, anthem_details.country_flag\t" +
												   "FROM anthem_details, continent " + 
												   "WHERE anthem_details.continent_id = continent._id " +
												   "ORDER BY anthem_details.country_name ASC", null) 
												   : null;
	}
	
	public Cursor queryContinents() {
		
		return (database!=null) ? database.rawQuery("SELECT continent.continent_name FROM continent ORDER BY continent.continent_name ASC", null)
									: null;
	}

	//Database parametrized queries
	public Cursor queryAnthemUrl(int anthemId) {
		
		// The id is bound as a string parameter, and the result has the single anthem_url column.
		return (database!=null) ? database.rawQuery("SELECT anthem_details.anthem_url FROM anthem_details WHERE anthem_details._id = ?", new String[]{ String.valueOf(anthemId)})
									: null;
	}
	
	public Cursor queryAnthemDetails(int anthemId) {
		
		// Returns the description, title, English title, composer, adoption date, lyrics and
		// English lyrics columns, in that order.
		return (database!=null) ? database.rawQuery("SELECT "	+ 	DB_TABLE_ANTHEM_DETAILS + "." + DB_KEY_ANTHEM_DETAILS_ANTHEM_DESCRIPTION +", "
																+ 	DB_TABLE_ANTHEM_DETAILS + "." +	DB_KEY_ANTHEM_DETAILS_TITLE 						+ ", "			
																+	DB_TABLE_ANTHEM_DETAILS + "." +	DB_KEY_ANTHEM_DETAILS_TITLE_ENGLISH 				+ ", "
																+	DB_TABLE_ANTHEM_DETAILS + "." +	DB_KEY_ANTHEM_DETAILS_COMPOSER 						+ ", "
																+	DB_TABLE_ANTHEM_DETAILS + "." +	DB_KEY_ANTHEM_DETAILS_ADOPTION_DATE 				+ ", "
																+	DB_TABLE_ANTHEM_DETAILS + "." + DB_KEY_ANTHEM_DETAILS_LYRICS						+ ", "
																+	DB_TABLE_ANTHEM_DETAILS + "." + DB_KEY_ANTHEM_DETAILS_LYRICS_ENGLISH                + " FROM "
																+ 	DB_TABLE_ANTHEM_DETAILS + ", " + DB_TABLE_CONTINENT + " WHERE "
																+	DB_TABLE_ANTHEM_DETAILS + "." + DB_KEY_ANTHEM_DETAILS_ID+ " = ?", new String[]{ String.valueOf(anthemId)})
									
																	: null;
	}
		
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Equal or lower versions do nothing. A failed copy becomes an Error rather than an
		// IOException, so it passes through callers that catch only IOException.
		if (newVersion > oldVersion) {
			try {
				Log.i("com.lorlerix.myanthem.databasehelper", "Database requires update. Old version: " + oldVersion + " New Version: "+newVersion);
				copyDatabaseFromAssets();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}
	}
}
