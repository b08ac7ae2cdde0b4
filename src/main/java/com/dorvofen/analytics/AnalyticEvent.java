/*
 * Models one analytic event with a name, an optional namespace and string parameters, built on the
 * shared Event base with the events endpoint as its URL. An event is either created fresh and
 * given a JSON body by buildBody, which merges session data, the event data and an optional
 * location, or restored from a cached database row. Parameters live in a Bundle and are turned
 * into JSON both for the body and for the cache row from toAnalyticContentValues, whose parameter
 * text the cursor constructor parses back.
 */
package com.dorvofen.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;

import com.dorvofen.core.SessionData;
import com.dorvofen.core.internal.Event;
import com.dorvofen.core.internal.Utils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents a basic analytic event to be created and sent to the
 * MaaS server.
 * 
 */
class AnalyticEvent extends Event {
	protected String eventName;

	private Bundle parameters;

	private String namespace;

	public AnalyticEvent(String uniqueId, String namespace) {
		// Starts with an empty body string until setBody receives a built one.
		this("", uniqueId, namespace);
	}

	public AnalyticEvent(String aBody, String uniqueId, String namespace) {
		super(Config.BASE_URL + "/events", aBody, uniqueId, 1);
		this.namespace = namespace;
	}

	/**
	 * Restores an event from a cached database row.
	 * 
	 * @param event
	 *            cursor positioned on the cached event
	 */
	protected AnalyticEvent(Cursor event) {
		super(event);
		// Column 5 holds the event name and column 6 the parameter JSON; these indexes must match
		// the column order of the cursor passed in.
		eventName = event.getString(5);

		String tParameterString = event.getString(6);
		// A null or empty column leaves parameters null, and malformed JSON is dropped the same
		// way.
		if (tParameterString != null && tParameterString.length() > 0) {
			JSONObject parameterJSON;
			try {
				parameterJSON = new JSONObject(tParameterString);
				// Goes through the JSON overload, so restored parameters are neither truncated nor
				// capped again.
				setParameters(parameterJSON);
			} catch (JSONException e) {
				// Not parseable, leave no parameters
			}
		}

	}

	public String buildBody(Context context, Location deviceLocation) {
		// Requires the analytics module's core session; its session id and data payload form the
		// base object that the event fields are added to.
		SessionData tSessionData = PwAnalyticsModule.getInstance().getCoreSession()
				.getSessionData();
		String tUniqueId = PwAnalyticsModule.getInstance().getCoreSession()
				.getSessionId(context);
		String tDataString = tSessionData.getAllDataPayload("MAAS_ANALYTICS", tUniqueId,
				Utils.getCurrentTimeFormatted(), "USER_GENERATED");
		JSONObject eventJSON = null;
		try {
			// When the session yields no payload nothing is built and the method returns null.
			if (tDataString != null) {
				eventJSON = new JSONObject(tDataString);
				eventJSON.put("schemaVersion", "1.1");
				JSONObject tEventDataJSON = new JSONObject();
				tEventDataJSON.put("eventName", eventName);
				if (namespace == null) {
					// A missing namespace is sent as an explicit JSON null instead of leaving the
					// key out.
					tEventDataJSON.put("namespace", JSONObject.NULL);
				} else {
					tEventDataJSON.put("namespace", namespace);
				}
				JSONObject tParameters = getParametersAsJSON();
				// eventParameters is left out entirely when no parameters are set.
				if (tParameters != null) {
					tEventDataJSON.put("eventParameters", tParameters);
				}

				eventJSON.put("applicationEventData", tEventDataJSON);
				if (deviceLocation != null) {
					tSessionData.addLocationToData(eventJSON, deviceLocation);
				}
				return eventJSON.toString();
			}
		} catch (JSONException e) {
			// Body could not be built, fall through to null
		}
		// Reached on a null payload or any JSONException, so the caller receives null as the body.
		return null;
	}

	/**
	 * Add optional key/value pairs, at most 10, truncated to 256 characters.
	 * 
	 * @param aParameters
	 *            Map containing event specific key-value pairs to be shipped to
	 *            the MaaS server.
	 */
	public void setParameters(Map<String, String> aParameters) {

		// A null map clears any earlier parameters.
		if (aParameters == null) {
			parameters = null;
			return;
		}

		parameters = new Bundle();
		Set<String> keys = aParameters.keySet();
		Iterator<String> i = keys.iterator();
		String key;
		String value;
		int count = 0;
		// Stops after ten entries; which ten are kept follows the map's iteration order, and keys
		// that become equal after truncation overwrite one another.
		while (i.hasNext() && count < 10) {
			String tKey = i.next();
			key = truncateString(tKey);
			// Looks the value up with the original key, since truncation may have changed it.
			value = truncateString(aParameters.get(tKey));
			parameters.putString(key, value);
			count += 1;
		}
	}

	/**
	 * Unlike the map overload, keys and values are not truncated and there is no ten-entry cap.
	 */
	public void setParameters(JSONObject aParameters) {

		if (aParameters == null) {
			parameters = null;
			return;
		}

		parameters = new Bundle();
		Iterator<?> i = aParameters.keys();
		String key;
		while (i.hasNext()) {
			key = (String) i.next();
			try {
				// A JSONException here skips only that one key.
				parameters.putString(key, aParameters.getString(key));
			} catch (JSONException e) {
				// Skip values that cannot be read as strings
			}
		}
	}

	public JSONObject getParametersAsJSON() {
		if (parameters == null) {
			return null;
		}
		try {
			JSONObject result = new JSONObject();
			Set<String> keys = parameters.keySet();
			Iterator<String> i = keys.iterator();
			String key;
			while (i.hasNext()) {
				key = i.next();
				// Values are stored as strings, so every parameter comes out as a JSON string.
				result.put(key, parameters.get(key));
			}
			return result;
		} catch (JSONException e1) {
			// Any failure discards all parameters and yields null, which callers treat the same as
			// having no parameters.
			return null;
		}
	}

	/**
	 * Restrict string length to 256 characters.
	 */
	static String truncateString(String aString) {
		// Strings of 256 or more characters keep their first 256, e.g. length 300 becomes 256
		// while length 255 is returned unchanged; null passes through.
		if (aString != null && aString.length() >= 256) {
			aString = aString.substring(0, 256);
		}
		return aString;
	}

	public void setNamespace(String aNamespace) {
		namespace = aNamespace;
	}

	public ContentValues toAnalyticContentValues() {

		// Starts from the base Event columns and adds the event name and, when present, the
		// parameters as JSON text for the cursor constructor to read back.
		ContentValues tValues = toContentValues();
		tValues.put("eventname", eventName);
		JSONObject eventParameters = getParametersAsJSON();
		if (eventParameters != null) {
			tValues.put("parameters", eventParameters.toString());
		}

		return tValues;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		// The base-class fields must match as well.
		if (!super.equals(o))
			return false;

		AnalyticEvent that = (AnalyticEvent) o;

		if (eventName != null ? !eventName.equals(that.eventName) : that.eventName != null)
			return false;
		if (namespace != null ? !namespace.equals(that.namespace) : that.namespace != null)
			return false;
		if (parameters != null ? !parameters.equals(that.parameters) : that.parameters != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (eventName != null ? eventName.hashCode() : 0);
		result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
		result = 31 * result + (namespace != null ? namespace.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// Includes the base event type but leaves out the namespace.
		return "AnalyticEvent [eventName=" + eventName + ", parameters=" + parameters
				+ ", mEventType=" + mEventType + "]";
	}

	public static final String JSON_KEY_EVENT_DATA = "applicationEventData";

}
