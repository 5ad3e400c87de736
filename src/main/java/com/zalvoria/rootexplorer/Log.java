/*
 * Forwards messages to android.util.Log only when BuildConfig.DEBUG is true; the one-argument i
 * uses the RootExplorer tag.
 */
package com.zalvoria.rootexplorer;

/**
 * The app's log: writes through android.util.Log while BuildConfig.DEBUG is set.
 */
class Log {
	private static final String TAG = "RootExplorer";

	static void i(String msg) {
		i(TAG, msg);
	}

	static void i(String tag, String msg) {
		// String.valueOf turns a null message into the text null.
		if (BuildConfig.DEBUG)
			android.util.Log.i(tag, String.valueOf(msg));
	}

	static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			android.util.Log.d(tag, String.valueOf(msg));
	}

	static void e(String tag, String msg) {
		if (BuildConfig.DEBUG)
			android.util.Log.e(tag, String.valueOf(msg));
	}
}
