package com.lorlerix.utils;

/**
 * The app's logging calls, each handed on to android.util.Log under the given tag.
 */
public class Log {

	public static void debug(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void info(String tag, String message) {
		android.util.Log.i(tag, message);
	}

	public static void warn(String tag, String message) {
		android.util.Log.w(tag, message);
	}

	public static void error(String tag, String message) {
		android.util.Log.e(tag, message);
	}

	public static void d(String tag, String message) {
		debug(tag, message);
	}

	public static void i(String tag, String message) {
		info(tag, message);
	}

	public static void e(String tag, String message) {
		error(tag, message);
	}

	public static void v(String tag, String message) {
		android.util.Log.v(tag, message);
	}
}
