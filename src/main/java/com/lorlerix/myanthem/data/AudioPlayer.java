package com.lorlerix.myanthem.data;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;


import java.io.IOException;

/**
 * AudioPlayer 
 * 
 * Singleton class for playing anthem urls
 */
public class AudioPlayer {

/**
 * Single shared player; every call to getInstance returns this object once it is set.
 */
private static AudioPlayer instance=null;
private MediaPlayer player;
Context context;

private AudioPlayer(Context context) {
	this.context = context;
}

public static AudioPlayer getInstance(Context context) {
	
	if (instance == null) {
		// The application context is stored, so the singleton keeps no Activity alive after it
		// ends.
		instance = new AudioPlayer(context.getApplicationContext());
	}
	
	return instance;
}

//Send broadcast reporting finished playing
final void sendFinishBroadcast() {
	
	Intent anthemFinishPlaying = new Intent();
	
	anthemFinishPlaying.setAction("com.lorlerix.myanthem.ACTION_ANTHEM_FINISH_PLAYING");
	anthemFinishPlaying.addCategory(Intent.CATEGORY_DEFAULT);
	
	LocalBroadcastManager.getInstance(context).sendBroadcast(anthemFinishPlaying);
}

public void stop() {
	
	if (player != null) {
		Log.d("com.lorlerix.myanthem.AudioPlayer.log", "Player stopped");
		player.reset();
		player.release();
		// Clearing the field makes stop a no-op when called again or before any play, which play
		// relies on.
		player=null;
	}
	
}

public void play(String anthemUrl) {
	
	//Stop playing player instance before playing another
	this.stop();
	
	//Create URI for selected anthem
	Uri finalUri = Uri.parse(anthemUrl);
	
	Log.d("com.lorlerix.myanthem.AudioPlayer.log", "URI used by MediaPlayer " + finalUri.toString());
	
	player = new MediaPlayer();
	// The stream type has to be set before prepare() for MediaPlayer to use it.
	player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	
	try {
		player.setDataSource(context, finalUri);
	} catch (Exception e) {
		Log.e("com.lorlerix.myanthem.AudioPlayer.log", "Unable to set MediaPlayer source from URI. Exception: "+e.getMessage());
		// The unprepared player stays in the field; the next stop releases it. The finish broadcast
		// lets the screens leave the playing state.
		sendFinishBroadcast();
		return;
	}
	
	//Add a completion listener to this media player
	CompletionListener completionListener = new CompletionListener(this);
	player.setOnCompletionListener(completionListener);
	
	try {
		// prepare() is synchronous and blocks the calling thread until the source is ready.
		player.prepare();
		player.start();
		}
	catch (IOException e)
		{
		  // When prepare fails, the finish broadcast lets the screens leave the playing state.
		  Log.e("com.lorlerix.myanthem.AudioPlayer.log", "MediaPlayer prepare() failed");
		  sendFinishBroadcast();
		}

}

}
