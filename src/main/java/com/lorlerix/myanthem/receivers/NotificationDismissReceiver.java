/*
 * Stops anthem playback through the shared AudioPlayer when the download notification is
 * dismissed, then starts AnthemDownloaderService again, whose onStartCommand clears the running
 * flag of any job in progress.
 */
package com.lorlerix.myanthem.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorlerix.myanthem.data.AudioPlayer;
import com.lorlerix.myanthem.services.AnthemDownloaderService;

public class NotificationDismissReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("com.lorlerix.myanthem.NotificationDismissReceiver.LOG", "Notification dismiss received. Stopping audio.");
		
		AudioPlayer.getInstance(context).stop();
		
	    //Invalid country id tells the service to cancel any running download
	    Intent stopDownload = new Intent(context, AnthemDownloaderService.class);
	    // No DownloadAllAnthemsCommand extra is set, so the service reads that flag as false and
	    // takes its cancel branch for this id.
	    stopDownload.putExtra("com.lorlerix.myanthem.AnthemDownloaderService.CountryID", 0x00FFFFFF);
	    context.startService(stopDownload);
	   
	}
}
