/*
 * Static helpers: colouring a toast's view or a plain TextView, turning text into an MD5 hex
 * digest, and reading the app's version name. Each catches its own failure and returns a neutral
 * result, an empty string for the hash and null for the version.
 */
package com.lorlerix.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Styles the app's error Toasts and dashed lines, and gives the hash and version helpers.
 */
public class ToastStyler {

	/**
	 * ARGB values with full alpha.
	 */
	private static final int BACKGROUND_COLOR = 0xFF37474F;
	private static final int TEXT_COLOR = 0xFF90A4AE;

	/**
	 * A TextView gets the text colour; a Toast's view gets the background and its message the text
	 * colour. Toast.getView() is null on newer Android, and then nothing is styled.
	 */
	public static void style(View view) {
		if (view == null) {
			return;
		}
		TextView text;
		if (view instanceof TextView) {
			text = (TextView) view;
		} else {
			view.setBackgroundColor(BACKGROUND_COLOR);
			// Finds the standard message view by android.R.id.message; a toast layout without it
			// gets only the background.
			text = (TextView) view.findViewById(android.R.id.message);
		}
		if (text != null) {
			text.setTextColor(TEXT_COLOR);
		}
	}

	/**
	 * MD5 digest of the text as lower-case hex, the form that ad test-device ids take.
	 */
	public static String hash(String text) {
		try {
			// Null text hashes like the empty string, and UTF-8 gives the same bytes on every
			// device.
			byte[] digest = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xFF turns the signed byte into 0..255, so %02x always gives two digits;
				// byte -1 becomes "ff" rather than a sign-extended value.
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			Log.e("com.lorlerix.utils.ToastStyler.log", "Unable to hash: " + e.getMessage());
			return "";
		}
	}

	/**
	 * The versionName from the manifest, or null when the package manager does not know the app.
	 */
	public static String getAppVersion(Context context) {
		try {
			// Flag 0 asks for no extra package details, since only versionName is read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("com.lorlerix.utils.ToastStyler.log", "App version not found: " + e.getMessage());
			return null;
		}
	}
}
