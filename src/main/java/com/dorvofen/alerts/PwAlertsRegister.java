package com.dorvofen.alerts;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvofen.core.internal.Utils;

/**
 * Provides access to alert values that are stored in internal preferences.
 */
public final class PwAlertsRegister {

	/**
	 * Returns the GCM Sender Id for the application
	 * 
	 * @param context
	 *            The context requesting the info, cannot be null.
	 * @return The GCM Sender Id, null if not set
	 */
	public static String getGCMSenderID(Context context) {
		// Returns null until something stores a value under the sender id key in this preferences
		// file.
		SharedPreferences prefs = Utils.getSharedPreferences(context,
				"com.dorvofen.alerts.register");
		return prefs.getString("com.dorvofen.alerts.register.gcm_sender_id", null);
	}
}
