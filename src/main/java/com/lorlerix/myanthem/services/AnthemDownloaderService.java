package com.lorlerix.myanthem.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lorlerix.myanthem.CountryPagerActivity;
import com.lorlerix.myanthem.R;
import com.lorlerix.myanthem.data.AudioPlayer;
import com.lorlerix.myanthem.data.Country;
import com.lorlerix.myanthem.data.CountryBank;
import com.lorlerix.myanthem.receivers.NotificationDismissReceiver;
import com.lorlerix.utils.ImageUtils;
import com.lorlerix.utils.SystemUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Intents are handled one at a time on a worker thread. The id 0x00FFFFFF means either cancel or
 * download all anthems, depending on the DownloadAllAnthemsCommand flag.
 */
public class AnthemDownloaderService extends IntentService {

	//--Members---------------------------------------------------------------
	private File anthemDirectory;	//Contain the parent directory where anthem files were stored
	private File anthemFile;		//Contain the current anthem file, includes full path
	private Country country = null;
	private String anthemUrl, anthemFileName;
	private boolean anthemCached;
	NotificationCompat.Builder notificationBuilder;	
	NotificationManager notificationManager;
	private long lastProgressUpdate;
	private String statusText;
	/**
	 * Atomic because onStartCommand clears it on the main thread while the worker thread polls it
	 * during downloads and between steps.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);
	
	//--Constructor-----------------------------------------------------------
	public AnthemDownloaderService() {
		super("AnthemDownloaderService");
	}

	
	//--Private methods-------------------------------------------------------
	/**
	 * Builds the a notification to be shown in notification bar/drawer
	 */
	private void buildNotification(){
		//Get the icon target size
		int flagWidth = (int) (64 * getResources().getDisplayMetrics().density);
		int flagHeight= (int) (43 * getResources().getDisplayMetrics().density);
		
		notificationBuilder = null; //Allow reuse form previous builds
			
		Bitmap bitmapTmp;
		// A file-based country has its flag in the PNG cache written by CountryFlagCacheCheckService;
		// the directory name and ".png" suffix must match that service.
		if(country.isFileBased()){ //Load from cache
			File cacheDirectory = this.getDir("CountryFlag_cache", Context.MODE_PRIVATE);
			bitmapTmp = BitmapFactory.decodeFile(cacheDirectory.getPath()+ "/" +country.getCountryFlag()+".png");
		}
		else		//Load from resource
			bitmapTmp = ImageUtils.decodeSampledBitmap(this.getResources(), this.getResources().getIdentifier(country.getCountryFlag(), "drawable", this.getPackageName()), flagWidth, flagHeight);
		
		// Sampled decoding can return a bitmap larger than the target, so it is scaled to exactly
		// 64x43 dp, for example 128x86 px at density 2.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapTmp, flagWidth, flagHeight, false);
				
		Intent shortcutIntent = new Intent(this, CountryPagerActivity.class);
		shortcutIntent.putExtra("com.lorlerix.myanthen.country_fragment.country_id", country.getId());
		shortcutIntent.putExtra("com.lorlerix.myanthem.CountryPagerActivity.LaunchedByNotification", true);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(CountryPagerActivity.class);
		stackBuilder.addNextIntent(shortcutIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each rebuild
		// replaces the extras and a tap opens the latest country.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		//Notification cancel intent
		PendingIntent dismissIntent = PendingIntent.getBroadcast(this, 0, new Intent(this,NotificationDismissReceiver.class), 0);
		
		// setOnlyAlertOnce keeps the repeated notify(1, ...) calls during progress from alerting
		// again, and setAutoCancel(false) keeps the entry after a tap.
		notificationBuilder = 
			new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(scaledBitmap)
				.setOnlyAlertOnce(true)
				.setContentTitle(country.getCountryName())
				.setContentIntent(pendingIntent)
				.setAutoCancel(false)
				.setDeleteIntent(dismissIntent);
	}
	
	
	/**
	 * Update progress, limited by some time intervale
	 * @param setProgress
	 */
	private void updateProgress(int setProgress){
		
		// Throttles the notification to one update per second. The caller sets lastProgressUpdate
		// just before the loop, so the first real percentage shows after one second.
		if(SystemClock.uptimeMillis()-lastProgressUpdate > 1000){//Number of miliseconds between notification updates
			notificationBuilder.setProgress(100, setProgress, false);		
			updateNotification();
			lastProgressUpdate = SystemClock.uptimeMillis();
		}
		
	}
	
	
	/**
	 * Broadcast intent to start playback.
	 * @param isDownloaded
	 */
	private void broadcastPlaybackReady(Boolean isDownloaded){
		//Broadcast playback ready
		Intent broadcastIntent = new Intent();
		// Error and cancel broadcasts use the same action. Receivers tell them apart by extras:
		// only this one has DownloadPath and a real country id.
		broadcastIntent.setAction("com.lorlerix.myanthem.AnthemDownloaderService.ACTION_DOWNLOAD_FINISH");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.lorlerix.myanthem.AnthemDownloaderService.DownloadPath", anthemFile.getPath());
		broadcastIntent.putExtra("com.lorlerix.myanthem.AnthemDownloaderService.CountryID", country.getId());
		broadcastIntent.putExtra("com.lorlerix.myanthem.AnthemDownloaderService.isDownloaded", isDownloaded);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);	
	}
	
	
	/**
	 * Download/stream anthem from url to anthem file
	 * @param anthemUrl
	 * @throws Exception
	 */
	private void downloadAnthem(String anthemUrl) throws Exception{

		//--Check if valid url----------------------------------------------------
		if(SystemUtils.isValidUrl(anthemUrl) == false){
			Log.e("com.lorlerix.myanthem.anthem_downloader_service.log", "Invalid url receive: "+anthemUrl);
			
			broadcastError("Unable to download anthem! Please contact developer!");
			
			// The error is already broadcast here; the caller's catch broadcasts only I/O failures.
			throw new Exception();
					
		}

		//--Open connection-------------------------------------------------------
        URL url = new URL(anthemUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The read timeout applies to each blocking read, and the connect timeout applies to the
        // handshake.
        connection.setReadTimeout(10000 /* milliseconds */);
        connection.setConnectTimeout(15000 /* milliseconds */);

        connection.connect();
        
        //--Download--------------------------------------------------------------
        int downloadSize = connection.getContentLength();

        InputStream input = new BufferedInputStream(connection.getInputStream());
        // Network reads come in 1 KB chunks and are written through a 32 KB buffer.
        OutputStream output = new BufferedOutputStream(new FileOutputStream(anthemFile), 32768);
		byte data[] = new byte[1024];   
		long totalSize = 0;
		
		lastProgressUpdate = SystemClock.uptimeMillis();
		
		int count;
		try {
			// Running is tested after each read, so a cancel stops within one chunk. The chunk just
			// read is not written, and the partial file is left for the caller to delete.
			while ((count = input.read(data)) != -1 && running.get()) {
			    totalSize += count;
			    
			    // totalSize is a long, so totalSize*100 cannot overflow int. For example, 512000 of
			    // 2048000 bytes gives 25. Without a known length (-1) the bar stays indeterminate.
			    if (downloadSize > 0)
			    	updateProgress((int) (totalSize*100/downloadSize));
			    
			    output.write(data, 0, count);
			}
			
			output.flush();
		} finally {
			output.close();
			input.close();
			connection.disconnect();
		}
		
	}
	
	
	/**
	 * Does nothing once resetState has cleared country. The builder is created lazily, and id 1
	 * always replaces the same entry.
	 */
	private void updateNotification(){
		if(country != null){
			
			if(notificationBuilder == null)
				buildNotification();
			
			notificationBuilder.setContentText(statusText);
			if(notificationManager == null)
				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(1, notificationBuilder.build());
		}
	}
	
	
	private void broadcastError(String errorMessage){
		//Broadcast exception
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.lorlerix.myanthem.AnthemDownloaderService.ACTION_DOWNLOAD_FINISH");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The no-country id marks the broadcast as not tied to any anthem.
		broadcastIntent.putExtra("com.lorlerix.myanthem.AnthemDownloaderService.CountryID", 0x00FFFFFF);
		broadcastIntent.putExtra("com.lorlerix.myanthem.AnthemDownloaderService.ErrorMessage", errorMessage);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);			
		
	}
	
	
	/**
	 * Sets anthemDirectory, anthemUrl, anthemFile and anthemCached for the current country.
	 * Returns true only when a valid URL was read. Needs country set first.
	 */
	private boolean checkPreconditions(){
		boolean anthemConditionsPass = false;
		
		//--Find anthem directory-------------------------------------------------
		if(SystemUtils.isExternalStorageMounted()){
			
			//External storage exists, get private music directory
			anthemDirectory = new File (getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC), "MyAnthem");
			
	        // mkdirs returns false when the directory already exists, so both outcomes are only
	        // logged.
	        if (!anthemDirectory.mkdirs()) 
	        	Log.d("com.lorlerix.myanthem.anthem_downloader_service.log", "External app private music directory exists: "+anthemDirectory.getPath());
	        else 
	        	Log.d("com.lorlerix.myanthem.anthem_downloader_service.log", "External app private music directory created: "+anthemDirectory.getPath());
					
		}
		else{
			if(anthemDirectory!=null)
				Log.d("com.lorlerix.myanthem.anthem_downloader_service.log", "Reference to the anthem music directory exists: "+anthemDirectory.getPath());
			else
				Log.e("com.lorlerix.myanthem.anthem_downloader_service.log", "External storage not available!");

		}
				
		//Use internal storage if external storage not available/mounted
		if (anthemDirectory == null || !SystemUtils.isExternalStorageMounted()){
			// Fallback to app-private internal storage while external storage is not mounted.
			anthemDirectory = getApplicationContext().getDir("CountriesAnthem", Context.MODE_PRIVATE);
			
			Log.d("com.lorlerix.myanthem.anthem_downloader_service.log", "Internal storage anthem directory: "+anthemDirectory.getPath());
				
		}
		
		if(anthemDirectory == null){
			Log.e("com.lorlerix.myanthem.anthem_downloader_service.log", "Unable to create anthem directory in internal storage!");
			
		}
		else{
			
			//--Get url from database-------------------------------------------------
			Cursor anthemCursor = CountryBank.getInstance(getApplicationContext()).getDatabase().queryAnthemUrl(country.getId());
			// If several rows come back, the URL from the last row wins.
			if(anthemCursor.moveToFirst()){
				do{
					anthemUrl = anthemCursor.getString(anthemCursor.getColumnIndex("anthem_url"));
				}while(anthemCursor.moveToNext());
			
				anthemCursor.close();
				CountryBank.getInstance(getApplicationContext()).closeDatabase();
				
				//Check if valid url, just in case
				if(SystemUtils.isValidUrl(anthemUrl)){
					//Get anthem file name based on anthem url, extract extension and concatenate to country flag name
					anthemFileName = country.getCountryFlag()+anthemUrl.substring(anthemUrl.length()-4);
					
					// The name is the flag name plus the URL's last four characters, so flag "ro"
					// with ".../anthem.mp3" gives "ro.mp3".
					Log.d("com.lorlerix.myanthem.anthem_downloader_service.log", "Country anthem file name: "+anthemFileName);
					
					//Create anthem file
					anthemFile = new File(anthemDirectory.getPath() + "/" + anthemFileName);
					
					//Check if song has already been downloaded
					if (anthemFile != null && anthemFile.exists()){
						// An existing file of this name is reused as is, and the network is
						// skipped.
						anthemCached = true;
						Log.d("com.lorlerix.myanthem.anthem_downloader_service.log", "Country anthem file exists!");
					}
					else{
						anthemCached = false;
						Log.d("com.lorlerix.myanthem.anthem_downloader_service.log", "Country anthem file doesn't exist!");
					}					
					
					anthemConditionsPass = true;
				}
				else{
					Log.e("com.lorlerix.myanthem.anthem_downloader_service.log", "Invalid anthem url found database for country: "+country.getCountryName()+" - "+anthemUrl);
				}
			}
			else{
				anthemCursor.close();
				CountryBank.getInstance(getApplicationContext()).closeDatabase();
				Log.e("com.lorlerix.myanthem.anthem_downloader_service.log", "Unable to read anthem url from database!");
			}
		}	
		
		return anthemConditionsPass;
	}
	
	
	/**
	 * At end of intent or in case of problem we need to reset this service object
	 */
	private void resetState(){
		
		//After cancel/finish it makes no sense to keep any variables
		
		country = null;
		anthemFileName = null;
		anthemUrl = null;
		anthemCached = false;
		lastProgressUpdate = 0;

		//Clear notification bar entry
		if(notificationManager!=null && running.get() == false)
			notificationManager.cancel(1);

		// The entry above is cleared only when running is already false. The playback paths leave
		// it true, so the "Playing anthem" notification stays after the reset. anthemDirectory and
		// anthemFile are kept across intents.
		notificationBuilder = null;
		
		//At end of service method, mark as not running
		running.set(false);
		

		Log.d("com.lorlerix.myanthem.anthem_downloader_service.log", "Service stoped!");
		
	}


	private void broadcastCancel(){
		Intent broadcastIntent = new Intent();
		// Carries no extras, so receivers read their own defaults.
		broadcastIntent.setAction("com.lorlerix.myanthem.AnthemDownloaderService.ACTION_DOWNLOAD_FINISH");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
	}
	
	
	private void broadcastAllFinished(){
		Intent broadcastIntent = new Intent();
		// Uses its own action and is sent once, after the whole list, not per country.
		broadcastIntent.setAction("com.lorlerix.myanthem.ACTION_ANTHEM_DOWNLOAD_ALL_ANTHEMS_FINISH");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
	}
	
		
	//--Protected Methods-----------------------------------------------------
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("com.lorlerix.myanthem.anthem_downloader_service.log", "Service started!");
		
		//At start of service method (onHandleIntent), change flag to true
		running.set(true);
		
		long musicStartTime; //Variable used to measure action performance
		
		//Stop current anthem playback
		AudioPlayer.getInstance(this).stop();
		
		//--Receive country object form intent------------------------------------
		
		int countryId = intent.getIntExtra("com.lorlerix.myanthem.AnthemDownloaderService.CountryID", 0x00FFFFFF);
		
		// No real country: either a pure cancel or a request to download everything.
		if(countryId == 0x00FFFFFF){

			boolean downloadAllAnthems = intent.getBooleanExtra("com.lorlerix.myanthem.AnthemDownloaderService.DownloadAllAnthemsCommand", false);
			
			if(downloadAllAnthems == false){
				Log.d("com.lorlerix.myanthem.anthem_downloader_service.log", "Service started with invalid country id to cancel any running downloads!");
				
				// onStartCommand has already stopped the previous job; this only informs
				// listeners.
				broadcastCancel();
				
				//At end of service method, mark as not running
				running.set(false);
				
				//At end or in case of error, reset internal members
				resetState();
			
			}
			else{
				
				musicStartTime = SystemClock.uptimeMillis();
					
				//Get list of countires
				ArrayList<Country> countryList = CountryBank.getInstance(this).getCountries();

				// Once running turns false, the remaining countries are skipped without any work.
				for(Country countryTmp : countryList){
					if(running.get()){
						country = countryTmp;
						
						//Prepare notification builder for downloading
						long notificationStartTime = SystemClock.uptimeMillis();
						// Rebuilt for each country so the title, flag and tap target match the
						// anthem being fetched.
						buildNotification();
						Log.v("com.lorlerix.myanthem.anthem_downloader_service.log", "Prepare notification builder excution time: "+(SystemClock.uptimeMillis()-notificationStartTime)+" ms");
						
						//--Check internal variables----------------------------------------------
						long preconditionsStartTime = SystemClock.uptimeMillis();
						if(!this.checkPreconditions()){
							Log.e("com.lorlerix.myanthem.anthem_downloader_service.log", "Problem detected during anthem preconditions check! Exit service!");
							
							//At end of service method, mark as not running
							running.set(false);
							
							//At end or in case of error, reset internal members
							resetState();
						
							// A single failed precondition ends the whole batch.
							return; //Stop service execution!!!
						}
						else{
							Log.v("com.lorlerix.myanthem.anthem_downloader_service.log", "Preconditions check excution time: "+(SystemClock.uptimeMillis()-preconditionsStartTime)+" ms");
						}
						
						//--Download anthem-------------------------------------------------------
						
						if(anthemCached == false){//Music doesn't exist, and need to downloaded first
							
							if(SystemUtils.isNetworkAvailable(getApplicationContext(), 0) == false){
								statusText = "Unable to download anthem! Check network connection!";
								updateNotification();
								this.broadcastError("Unable to download anthem! Check network connection!");
								
								//At end of service method, mark as not running
								running.set(false);
								
								//At end or in case of error, reset internal members
								resetState();
								
								return; //Stop service execution!!!
							}		
							
							statusText = "Download in progress";
							
							// Stays indeterminate until updateProgress posts the first percentage.
							notificationBuilder.setProgress(100, 0, true); //Indeterminate, text above progress bar does not update to progress
							updateNotification();

							long downloadStartTime = SystemClock.uptimeMillis();
							
							try {
								// After a failure, resetState has set running to false, so the
								// check below deletes the partial file and returns.
								downloadAnthem(anthemUrl);
							} catch (Exception e)
							{
								// A connection error, timeout or missing remote file; the invalid-url
								// error was broadcast by downloadAnthem itself.
								if (e instanceof IOException)
									broadcastError("Unable to download anthem! Check network connection!");
								
								//At end of service method, mark as not running
								running.set(false);
								
								//At end or in case of error, reset internal members
								resetState();
							}
							
							Log.v("com.lorlerix.myanthem.anthem_downloader_service.log", "Anthem download time: "+(SystemClock.uptimeMillis()-downloadStartTime)+" ms");							
							
							//After download to prevent runing to next step if we canceos we cancel any running downloads
							if(!running.get()){ //If flag turned false, user stoped service, inside long running downloadAnthem we must stop the download
								Log.d("com.lorlerix.myanthem.anthem_downloader_service.log", "Anthem download canceled");
								// Removes the partial file, otherwise the next run would find it
								// and treat the anthem as cached.
								anthemFile.delete();
								
								//At end of service method, mark as not running
								running.set(false);
								
								//At end or in case of error, reset internal members
								resetState();
								
								return; //Stop service execution!!!
							}
						}				
					}
				}
				
				Log.v("com.lorlerix.myanthem.anthem_downloader_service.log", "Download all anthems excution time: "+(SystemClock.uptimeMillis()-musicStartTime)+" ms");
				
				//Clear notification and stop service
				Log.d("com.lorlerix.myanthem.anthem_downloader_service.log", "Download for all anthems finalized.");
				
				broadcastAllFinished();
				
				//Clear notification bar entry
				if(notificationManager!=null)
					notificationManager.cancel(1);

				//At end or in case of error, reset internal members
				resetState();

				return;	//Stop service execution!!! - only after download all anthems
			}
		}
		else{
			country = CountryBank.getInstance(this).getCountryById(countryId);
			
			//Prepare notification builder for downloading
			long notificationStartTime = SystemClock.uptimeMillis();
			buildNotification();
			Log.v("com.lorlerix.myanthem.anthem_downloader_service.log", "Prepare notification builder excution time: "+(SystemClock.uptimeMillis()-notificationStartTime)+" ms");
			
			//--Check internal variables----------------------------------------------
			long preconditionsStartTime = SystemClock.uptimeMillis();
			if(!this.checkPreconditions()){
				Log.e("com.lorlerix.myanthem.anthem_downloader_service.log", "Problem detected during anthem preconditions check! Exit service!");
				
				//At end of service method, mark as not running
				running.set(false);
				
				//At end or in case of error, reset internal members
				resetState();
			
				return; //Stop service execution!!!
			}
			else{
				Log.v("com.lorlerix.myanthem.anthem_downloader_service.log", "Preconditions check excution time: "+(SystemClock.uptimeMillis()-preconditionsStartTime)+" ms");
			}
		
			//--Download anthem-------------------------------------------------------
			
			if(anthemCached == true){//Music exists, no actual download, just start playback
				statusText = "Playing anthem";		 
				updateNotification();
				
				// A new start command clears running from the main thread; this check keeps a
				// superseded job from starting playback.
				if(!running.get()){ //The variable was changed by other thread, stop download!
					Log.d("com.lorlerix.myanthem.anthem_downloader_service.log", "Playing of the current one is canceled");
					
					//At end of service method, mark as not running
					running.set(false);
					
					//At end or in case of error, reset internal members
					resetState();
					
					return; //Stop service execution!!!
				}
				
				//Broadcast playback
				this.broadcastPlaybackReady(false);
			
			}
			else{//Music doesn't exist, download first
			
				if(SystemUtils.isNetworkAvailable(getApplicationContext(), 0) == false){
					statusText = "Unable to download anthem! Check network connection!";
					updateNotification();
					this.broadcastError("Unable to download anthem! Check network connection!");
					
					//At end of service method, mark as not running
					running.set(false);
					
					//At end or in case of error, reset internal members
					resetState();
					
					return; //Stop service execution!!!
				}		
				
				statusText = "Download in progress";
				
				notificationBuilder.setProgress(100, 0, true); //Indeterminate, text above progress bar does not update to progress
				updateNotification();

				long downloadStartTime = SystemClock.uptimeMillis();
				
				try {
					downloadAnthem(anthemUrl);
				} catch (Exception e)
				{
					// A connection error, timeout or missing remote file; the invalid-url error was
					// broadcast by downloadAnthem itself.
					if (e instanceof IOException)
						broadcastError("Unable to download anthem! Check network connection!");
					
					//At end of service method, mark as not running
					running.set(false);
					
					//At end or in case of error, reset internal members
					resetState();
				}
				
				Log.v("com.lorlerix.myanthem.anthem_downloader_service.log", "Anthem download time: "+(SystemClock.uptimeMillis()-downloadStartTime)+" ms");							
				
				//After download to prevent runing to next step if we canceos we cancel any running downloads
				if(!running.get()){ //If flag turned false, user stoped service, inside long running downloadAnthem we must stop the download
					Log.d("com.lorlerix.myanthem.anthem_downloader_service.log", "Anthem download canceled");
					anthemFile.delete();
					
					//At end of service method, mark as not running
					running.set(false);
					
					//At end or in case of error, reset internal members
					resetState();
					
					return; //Stop service execution!!!
				}
				
				// setProgress(0, 0, false) below removes the progress bar but keeps the entry.
				statusText = "Playing anthem";
				
				//Keep the notification for playback
				notificationBuilder.setProgress(0, 0, false);
				updateNotification();		
				
				if(!running.get()){ //The variable was changed by other thread, stop download!
					Log.d("com.lorlerix.myanthem.anthem_downloader_service.log", "Playing of the current one is canceled");
					
					//At end of service method, mark as not running
					running.set(false);
					
					//At end or in case of error, reset internal members
					resetState();
					
					return; //Stop service execution!!!
				}
				
				//Broadcast playback
				this.broadcastPlaybackReady(true);
			}
	
			//At end or in case of error, reset internal members
			resetState();			
		}
	}

	/**
	 * Runs on the main thread before the new intent is queued. Clearing running makes the current
	 * job stop at its next check, and the new intent runs after that job returns.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if(running != null && running.get() == true){//Stop any running job
			running.set(false);
			Log.d("com.lorlerix.myanthem.anthem_downloader_service.log", "Running job detected, cancel it!");
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
