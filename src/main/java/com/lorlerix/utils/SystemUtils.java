package com.lorlerix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.net.URL;

public class SystemUtils{

	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageMounted() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return true;
		return false;
	}

	/**
	 * For TYPE_WIFI the result is replaced by whether the active network is Wi-Fi. With no active
	 * network that lookup throws, and the catch turns it into false.
	 */
	public static boolean isNetworkAvailable(Context context, int connType) {
		boolean isConnected = false;
		try {
			ConnectivityManager cmgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cmgr.getActiveNetworkInfo();

			isConnected = info != null && info.isConnectedOrConnecting();
			if(connType == ConnectivityManager.TYPE_WIFI) {
				isConnected = info.getType() == ConnectivityManager.TYPE_WIFI;			
			}
		} catch (Exception e) {
			e.printStackTrace();
			isConnected = false;
		}
		return isConnected;
	}
	
	/**
	 * Checks the text against Patterns.WEB_URL and, failing that, against URLUtil.isNetworkUrl
	 * and java.net.URL parsing.
	 * 
	 * @param url
	 * @return true if url is valid
	 */
	public static boolean isValidUrl(CharSequence url) {
		if(TextUtils.isEmpty(url)){
			return false;
		}
		// Patterns.WEB_URL is tried first. Otherwise only http/https text that java.net.URL can
		// parse is accepted.
		boolean isURL = Patterns.WEB_URL.matcher(url).matches();
		if (!isURL) {
		    String urlString = url + "";
		    if (URLUtil.isNetworkUrl(urlString)) {
		        try {
		            new URL(urlString);
		            isURL = true;
		        } catch (Exception e) {
		        }
		    }
		}
		return isURL;
	}

}
