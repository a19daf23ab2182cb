package com.lorlerix.myanthem.data;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.Log;


/**
 * CompletionListener
 * 
 * Counterpart class for the AudioPlayer class. Waits for the MediaPlayer to report completed 
 * playing. Cancels the notification and notifies the AudioPlayer to send a broadcast 
 * reporting finished playing.
 */

class CompletionListener implements OnCompletionListener {

	/**
	 * Used to stop the player and to reach its context for system services.
	 */
	final AudioPlayer audioPlayer;
	
	CompletionListener(AudioPlayer audioPlayer) {
		this.audioPlayer = audioPlayer;
	}
		
	@Override
	public void onCompletion(MediaPlayer mp) {
		
		//Stop this player instance
		audioPlayer.stop();

		//Remove the notification menu
		NotificationManager mNotificationManager = (NotificationManager) audioPlayer.context.
				getSystemService(Context.NOTIFICATION_SERVICE);
		
        // Cancels the notification posted with id 1, so that id has to match the one used where it
        // is posted.
        mNotificationManager.cancel(1);
        // Stopping comes before the broadcast, so receivers never see an active player.
        Log.d("com.lorlerix.myanthem.AudioPlayer.log", "Anthem finshed playing. Remove notification from notification bar");
        
        //Send broadcast reporting finished playing
        audioPlayer.sendFinishBroadcast();
        
	}	
}
