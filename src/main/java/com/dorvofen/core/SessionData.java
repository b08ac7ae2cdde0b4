package com.dorvofen.core;

import android.location.Location;

import org.json.JSONObject;

/**
 * An interface used by the {@link CoreSessionImp} that provides the ability to add data to the session
 * 
 * 
 */
public interface SessionData {

	/**
	 * Gets the payload with all of the session data
	 * 
	 * @param applicationId
	 *            Application id used to log request
	 * @param appAccessKey
	 *            Application Access Key used to log request
	 * @param signatureKey
	 *            Signature key used for the request
	 * @param encryptionKey
	 *            Key used to encrypt the payload
	 * @return The payload with all the appropriate data.
	 */
	public String getAllDataPayload(String applicationId, String appAccessKey, String signatureKey, String encryptionKey);

	/**
	 * Add modules to the data payload
	 * 
	 * @param control
	 *            Control value for this call
	 * @param jobj
	 *            Json Object to add modules to
	 * @param modules
	 *            Modules to be added
	 */
	public void addModulesToData(String control, JSONObject jobj, String[] modules);

	/**
	 * Add location data to the data payload
	 * 
	 * @param jobj
	 *            Json Object to add Location to
	 * @param location
	 *            Location used to add data
	 */
	public void addLocationToData(JSONObject jobj, Location location);

	/**
	 * Gets the App Access key of the session.
	 * 
	 * @return App Access Key
	 */
	public String getAppAccessKey();

	/**
	 * Gets the version code of the application used to start the session.
	 * 
	 * @return the App Version Code
	 */
	public int getAppVersionCode();

}
