/*
 * Forwards messages to android.util.Log: verbose, debug and info are written only while no
 * settings are published or the published settings' isUseIdfa returns true, while warnings and
 * errors are always written.
 */
package com.dratelin;

import android.util.Log;

import com.dratelin.config.ApmConfig;

/**
 * ProximityLog is a proxy to android.util.Log whose verbose, debug and info output is controlled by ApmConfig
 */
public class ProximityLog {

	public static void logVerbose(String tag, String msg) {
		ApmConfig settings = ProximityManager.getSettings();
		// A null settings object means ProximityManager has not published one yet, so early
		// messages are logged rather than lost.
		if (settings == null || (settings != null && ProximityManager.getSettings().isUseIdfa())) {
			Log.v(tag, msg);
		}
	}

	/**
	 * Without a tag, the class name at index 3 of the current thread's stack trace is used, so the
	 * tag depends on call depth: going through an extra helper method names that helper's class.
	 */
	public static void logVerbose(String msg) {
		ApmConfig settings = ProximityManager.getSettings();
		if (settings == null || (settings != null && ProximityManager.getSettings().isUseIdfa())) {
			Log.v(Thread.currentThread().getStackTrace()[3].getClassName(), msg);
		}
	}

	public static void logDebug(String tag, String msg) {
		ApmConfig settings = ProximityManager.getSettings();
		if (settings == null || (settings != null && ProximityManager.getSettings().isUseIdfa())) {
			Log.d(tag, msg);
		}
	}

	public static void logDebug(String msg) {
		ApmConfig settings = ProximityManager.getSettings();
		if (settings == null || (settings != null && ProximityManager.getSettings().isUseIdfa())) {
			Log.d(Thread.currentThread().getStackTrace()[3].getClassName(), msg);
		}
	}

	public static void logInfo(String tag, String msg) {
		ApmConfig settings = ProximityManager.getSettings();
		if (settings == null || (settings != null && ProximityManager.getSettings().isUseIdfa())) {
			Log.i(tag, msg);
		}
	}

	public static void logInfo(String msg) {
		ApmConfig settings = ProximityManager.getSettings();
		if (settings == null || (settings != null && ProximityManager.getSettings().isUseIdfa())) {
			Log.i(Thread.currentThread().getStackTrace()[3].getClassName(), msg);
		}
	}

	public static void logWarning(String tag, String msg) {
		Log.w(tag, msg);
	}

	/**
	 * Same stack-index tag rule as logVerbose(String), with no settings check.
	 */
	public static void logWarning(String msg) {
		Log.w(Thread.currentThread().getStackTrace()[3].getClassName(), msg);
	}

	public static void logError(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logError(String msg) {
		Log.e(Thread.currentThread().getStackTrace()[3].getClassName(), msg);
	}
}
