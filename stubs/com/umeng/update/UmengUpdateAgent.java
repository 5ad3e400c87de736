/*
 * Stand-in for the vendor's update service: no network, it only logs that it was asked.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Shows no update dialog.
 */
public class UmengUpdateAgent {
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update " + context);
	}
}
