/*
 * Stand-in for the vendor's analytics service: no network, it only logs what it is handed.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Every call only writes one logcat line; no state kept, nothing timed or batched.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String event) {
		Log.i(TAG, "onEvent " + event);
	}

	public static void onEventBegin(Context context, String event) {
		Log.i(TAG, "onEventBegin " + event);
	}

	public static void onPageStart(String page) {
		Log.i(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "onPageEnd " + page);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context);
	}

	public static void reportError(Context context, String error) {
		Log.i(TAG, "reportError " + error);
	}
}
