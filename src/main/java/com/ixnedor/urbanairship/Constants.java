/*
 * Holds string keys for intent extras and preference entries, plus a sender address and a logging
 * switch, so callers share one spelling of each.
 */
package com.ixnedor.urbanairship;

public class Constants {
	/**
	 * AlertActivity reads the nested push Intent under this key.
	 */
	public static final String EXTRA_ALERT_DATA = "alertData";
	public static final String SHARED_PREF_OVERLAY = "DISPLAY_OVERLAY";
	public static final String OVERLAY_IN_DIRECTORY_SHOWN = "IN_DIRECTORY_SHOWN";
	public static final String OVERLAY_IN_MAP_SHOWN = "IN_MAP_SHOWN";
	public static final String EXTRA_APPID = "appId";
	public static final String EXTRA_C2DM_REGID = "c2dmRegId";
	public static final String SENDER_EMAIL = "push.sender@mail.example";
	public static final boolean LOG = true;
}
