package com.dorvofen.core;

import android.content.Context;

/**
 * Interface for sending the session info to the server. Only used by core session and better documentation can be found there.
 * 
 *
 */
interface CoreSessionSenderI {
	/**
	 * Override to send important information about the session.
	 * 
	 * @param context Context used for the session.
	 */
	public void sendSessionStart(final Context context);

	/**
	 * Override to send any installed modules. Note: It is important to send only modules that have been initialized because of lazy
	 * initialization.
	 * 
	 * @param context Context used for determine any modules that the developer wants to send. 
	 */
	public void sendInstalledModules(final Context context);

}
