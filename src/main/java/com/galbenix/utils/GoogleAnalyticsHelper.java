package com.galbenix.utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Analytics tracker, which can't be had here: screens and events are
 * written to the log instead of being sent.
 */
public class GoogleAnalyticsHelper {

	private static final String TAG = "GoogleAnalytics";

	private static GoogleAnalyticsHelper instance;

	private final int configResId;

	private GoogleAnalyticsHelper(int configResId) {
		this.configResId = configResId;
	}

	/**
	 * configResId is the tracker configuration (an xml resource). Until this is called,
	 * getInstance returns null.
	 */
	public static synchronized void init(Context context, int configResId) {
		instance = new GoogleAnalyticsHelper(configResId);
	}

	public static GoogleAnalyticsHelper getInstance() {
		return instance;
	}

	public void trackScreen(String screenName) {
		Log.d(TAG, "tracker " + configResId + " screen: " + screenName);
	}

	public void trackEvent(String category, String action) {
		Log.d(TAG, "tracker " + configResId + " event: " + category + "/" + action);
	}

	public void trackEvent(String category, String action, String label, long value) {
		Log.d(TAG, "tracker " + configResId + " event: " + category + "/" + action + "/" + label + "=" + value);
	}
}
