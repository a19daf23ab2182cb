/*
 * Handles one request per intent on the IntentService worker thread: it looks up the country,
 * finds the anthem file named after the stored anthem URL, copies it into the public ringtones
 * directory, registers it in MediaStore and makes it the default ringtone. The steps run in the
 * order prepareAnthemFile, copyToRingtones, setAsRingtone, and each step fills instance fields
 * (fileName, fileExtension, anthemFile, ringtoneFile) that the next step reads. Each processed
 * request posts a toast through the main-thread Handler and ends in resetState, which broadcasts
 * the finish action inside the app.
 */
package com.lorlerix.myanthem.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lorlerix.myanthem.R;
import com.lorlerix.myanthem.data.Country;
import com.lorlerix.myanthem.data.CountryBank;
import com.lorlerix.utils.SystemUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class RingToneHandlerService extends IntentService {

	/**
	 * Destination copy in the public ringtones directory, set by copyToRingtones and read by
	 * setAsRingtone for the MediaStore path and size.
	 */
	private File ringtoneFile;
	private File anthemDir;
	private File anthemFile;
	private String fileName;
	private String anthemUrl;
	/**
	 * True only when prepareAnthemFile found the anthem file already on disk; this service never
	 * downloads it.
	 */
	private boolean anthemReady;
	/**
	 * Last three characters of the anthem URL, used both for the file name and for the "audio/"
	 * MIME type.
	 */
	private String fileExtension;

	private Country country = null;
	/**
	 * ToastRunnable reads this field to create its toast.
	 */
	Context context = this;
	/**
	 * Bound to the main looper so that toasts posted from the worker thread are shown on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	public RingToneHandlerService() {
		super("RingToneHandlerService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// 0x00FFFFFF is the default when no id extra is sent. Only other ids are processed below.
		int countryId = intent.getIntExtra("com.lorlerix.myanthem.RingToneHandlerService.CountryID", 0x00FFFFFF);
		country = CountryBank.getInstance(getApplicationContext()).getCountryById(countryId);
		Log.i("com.lorlerix.myanthem.RingToneHandlerService.log", 
				"Country received in intent: " + country.getCountryName());
		
		if(countryId != 0x00FFFFFF) {
			// prepareAnthemFile also returns true when the file is missing, so the anthemReady
			// check below separates "not downloaded" from a lookup failure.
			if(!prepareAnthemFile()) {
				handler.post(new ToastRunnable(this, "Unable to set ringtone!"));
				Log.e("com.lorlerix.myanthem.RingToneHandlerService.log", 
						"Problem detected during ringtone preconditions check!");
				resetState();
				return;
			} else if(!anthemReady){
				handler.post(new ToastRunnable(this, "Anthem not downloaded!"));
				Log.e("com.lorlerix.myanthem.RingToneHandlerService.log", "Anthem not found!");
				resetState();
				return;
			}

			try {
				// The copy must come before setAsRingtone, because the MediaStore row points at
				// the copied file's path and size.
				copyToRingtones();
			} catch (Exception e) {
				handler.post(new ToastRunnable(this, "Unable to set ringtone!"));
				Log.e("com.lorlerix.myanthem.RingToneHandlerService.log", e.getMessage());
				resetState();
				return;
			} 

			try {
				setAsRingtone();
			} catch (Throwable e) {
				handler.post(new ToastRunnable(this, "Unable to set ringtone!"));
				Log.e("com.lorlerix.myanthem.RingToneHandlerService.log", "Unable to send ringtone");
				resetState();
				return;
			}	
			handler.post(new ToastRunnable(this, country.getCountryName() + " " +"anthem succesfully set as ringtone!"));		
			resetState();

		}
	}

	/**
	 * Chooses the anthem directory, reads the country's anthem URL from the database and derives
	 * fileName and anthemFile from it. Returns false when there is no directory, no URL row or no
	 * valid URL; otherwise it returns true and anthemReady tells whether the file exists.
	 */
	private boolean prepareAnthemFile() {
		// anthemDir is not cleared by resetState; while storage is unmounted, the internal
		// directory below replaces a value from an earlier request.
		if(SystemUtils.isExternalStorageMounted()){
			anthemDir = new File(getApplicationContext()
					.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "MyAnthem");
			// mkdirs returns false whenever it creates nothing, and that includes a directory that
			// already exists.
			if(!anthemDir.mkdirs()) {
				Log.i("com.lorlerix.myanthem.RingToneHandlerService.log", 
						"External app private music directory exists: " + anthemDir.getPath());
			} else {
				Log.i("com.lorlerix.myanthem.RingToneHandlerService.log", 
						"External app private music directory created: " + anthemDir.getPath());			
			}
		} else {
			if(anthemDir != null) {
				Log.i("com.lorlerix.myanthem.RingToneHandlerService.log", 
						"Reference to the anthem music directory exists: " + anthemDir.getPath());
			}else {
				Log.e("com.lorlerix.myanthem.RingToneHandlerService.log", "External storage not available!");
			}
		}

		// Falls back to the app's private internal "CountriesAnthem" directory when external
		// storage is not mounted.
		if(anthemDir == null || !SystemUtils.isExternalStorageMounted()) {
			anthemDir = getApplicationContext()
					.getDir("CountriesAnthem", Context.MODE_PRIVATE);
			Log.i("com.lorlerix.myanthem.RingToneHandlerService.log", "Internal storage anthem directory: " +
					anthemDir.getPath());			
		}

		if(anthemDir == null) {
			Log.e("com.lorlerix.myanthem.RingToneHandlerService.log", 
					"Unable to create anthem directory in internal storage!");

		} else {
			Cursor c = CountryBank.getInstance(getApplicationContext())
					.getDatabase().queryAnthemUrl(country.getId());
			// When several rows match, the loop keeps the anthem_url of the last row.
			if(c.moveToFirst()) {
				do {
					anthemUrl = c.getString(c.getColumnIndex("anthem_url"));
				} while (c.moveToNext()) ;
				// The cursor and the database are closed on both branches before the method
				// returns.
				c.close();
				CountryBank.getInstance(getApplicationContext()).closeDatabase();

				if(SystemUtils.isValidUrl(anthemUrl)) {
					// For example, a URL ending in "/anthems/fr.mp3" gives "mp3"; with a flag
					// string "fr" the name built below becomes "fr.mp3".
					fileExtension = anthemUrl.substring(anthemUrl.length()-3);
					fileName = new StringBuilder().append(country.getCountryFlag())
							.append(".").append(fileExtension).toString();
					Log.i("com.lorlerix.myanthem.RingToneHandlerService.log", "Country anthem file name: " + fileName);
					// The file is looked up directly inside anthemDir under fileName, and its
					// existence alone sets anthemReady.
					anthemFile = new File(new StringBuilder().append(anthemDir.getPath())
							.append("/").append(fileName).toString());

					if(anthemFile == null || !anthemFile.exists()) {
						anthemReady = false;
						Log.i("com.lorlerix.myanthem.RingToneHandlerService.log", "Country anthem file doesn't exist!");
					} else {
						anthemReady = true;	
						Log.i("com.lorlerix.myanthem.RingToneHandlerService.log", "Country anthem file exists!");
					}
					return true;
				} else {
					Log.e("com.lorlerix.myanthem.RingToneHandlerService.log", "Invalid anthem url found database for country: " 
							+ country.getCountryName() + " - " + anthemUrl);
				}
			} else {
				c.close();
				CountryBank.getInstance(getApplicationContext()).closeDatabase();
				Log.e("com.lorlerix.myanthem.RingToneHandlerService.log", "Unable to read anthem url from database!");
			}
		}
		return false;
	}

	/**
	 * Copies anthemFile into the public Ringtones directory under the same fileName and skips the
	 * copy when a file of that name is already there. An IOException propagates to onHandleIntent,
	 * which reports the failure.
	 */
	private void copyToRingtones() throws IOException {
		File RingtoneDir = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getPath());
		if(!RingtoneDir.mkdirs()) {
			Log.i("com.lorlerix.myanthem.RingToneHandlerService.log", 
					"External app private music directory exists: " + RingtoneDir.getPath());
		} else {
			Log.i("com.lorlerix.myanthem.RingToneHandlerService.log", 
					"External app private music directory created: " + RingtoneDir.getPath());			
		}

		// Relies on fileName having been set by prepareAnthemFile earlier in the same request.
		ringtoneFile = new File(RingtoneDir, fileName);
		Log.i("com.lorlerix.myanthem.RingToneHandlerService.log", "Ringtone path: " +
				(ringtoneFile == null? "null" : ringtoneFile.getPath()));

		if(ringtoneFile == null || !ringtoneFile.exists()) {
			// try-with-resources closes both streams even when a read or write fails partway.
			try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(anthemFile));
					BufferedOutputStream bwt = new BufferedOutputStream(new FileOutputStream(ringtoneFile), 32768)) {
				int readBytes;
				byte[] Buffer = new byte[1024];
				// Reads 1 KB chunks into a 32 KB buffered output; read returns -1 at end of file,
				// and readBytes limits each write to the bytes actually read.
				while ((readBytes = in.read(Buffer)) != -1) {
					bwt.write(Buffer, 0, readBytes);
				}
				bwt.flush();
			}
			Log.i("com.lorlerix.myanthem.RingToneHandlerService.log", "Anthem ringtome copied");
		}else {
			Log.i("com.lorlerix.myanthem.RingToneHandlerService.log", "Ringtone exists!");
		}
	}

	/**
	 * Registers ringtoneFile in MediaStore as a ringtone only (not notification, alarm or music)
	 * and sets the returned content URI as the default phone ringtone.
	 */
	private void setAsRingtone() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
		// Capitalizes the first character of the flag string, e.g. "fr" becomes "Fr anthem".
		values.put(MediaStore.MediaColumns.TITLE, country.getCountryFlag().substring(0, 1).toUpperCase(Locale.US) + 
				country.getCountryFlag().substring(1) + " anthem");
		// The MIME type comes from the URL extension, so "mp3" gives "audio/mp3".
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + fileExtension);
		values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
		values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);	

		//Deleting first
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());  
		// Deleting any row with the same DATA path first keeps a repeated request from inserting a
		// duplicate entry.
		getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?",
				new String[] { ringtoneFile.getAbsolutePath() });  

		//Inserting
		uri = getContentResolver().insert(uri, values);  
		// Uses the URI returned by insert, which identifies the new MediaStore row.
		RingtoneManager.setActualDefaultRingtoneUri(getBaseContext(), RingtoneManager.TYPE_RINGTONE, uri);

	}

	/**
	 * Goes through LocalBroadcastManager, so only receivers registered with it inside this app get
	 * the finish action.
	 */
	private void sendFinishBroadcast() {

		Log.i("com.lorlerix.myanthem.RingToneHandlerService.log", "Sending RingtoneHandling finish broadcast!");
		// Creates an Intent for the Broadcast
		Intent broadcastIntent = new Intent();
		// Sets the action of the intent
		broadcastIntent.setAction("com.lorlerix.myanthem.ACTION_RINGTONE_HANDLING_FINISH");
		// Include the default category
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// Broadcasts the Intent to the receivers in this app.
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
	}

	/**
	 * Clears per-request fields, turns the CountryBank ringtone flag off and signals completion.
	 * anthemDir, anthemFile and ringtoneFile are kept.
	 */
	private void resetState() {
		country = null;
		fileName = null;
		anthemUrl = null;
		anthemReady = false;
		fileExtension = null;
		CountryBank.getInstance(getApplicationContext()).setRingtoneSet(false);
		sendFinishBroadcast();
		Log.i("com.lorlerix.myanthem.RingToneHandlerService.log", "Service stoped!");
	}
}
