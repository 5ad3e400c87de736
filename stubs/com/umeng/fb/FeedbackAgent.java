/*
 * Stand-in for the vendor's feedback service: no network, it only logs that it was asked.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * No feedback screen is ever opened.
 */
public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "startFeedbackActivity " + context);
	}
}
