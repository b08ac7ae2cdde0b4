package com.galbenix.webservice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;

/**
 * What every request to the content server carries: its base address (the string resource
 * service_url, ending in "/") and the default headers, one set shared by the whole process.
 */
public class RequestParam {

	/**
	 * DEV for a debuggable build, PRODUCTION otherwise.
	 */
	public enum ConnectionType {
		DEV, PRODUCTION
	}

	private static final String USER_UUID = "SMPK-userUUID";

	private static RequestParam instance;

	private final Context context;
	private final HeaderGroup headers = new HeaderGroup();

	public static synchronized RequestParam getInstance(Context context) {
		if (instance == null) {
			instance = new RequestParam(context.getApplicationContext());
		}
		return instance;
	}

	private RequestParam(Context context) {
		this.context = context;
		headers.addHeader(new BasicHeader("SMPK-DataType", context.getString(R.string.data_type)));
		headers.addHeader(new BasicHeader("Smpk-Version", getVersion()));
		headers.addHeader(new BasicHeader("Smpk-Devicetype", getDeviceType(context)));
		headers.addHeader(new BasicHeader("SMPK-OSVersion", "android " + Build.VERSION.RELEASE));
		// The language screens store the application uuid of the chosen language.
		String appUuid = PreferenceManager.getDefaultSharedPreferences(context).getString(
				GalbenixStorageImpl.APPUUID_FOR_LANGUAGE, context.getString(R.string.app_uuid_en));
		headers.addHeader(new BasicHeader("Smpk-ApplicationUUID", appUuid));
		headers.addHeader(new BasicHeader("Smpk-Webid", "YOUR_WEB_ID"));
		headers.addHeader(new BasicHeader("Smpk-Webkey", "YOUR_WEB_KEY"));
		if (context instanceof TC2Application) {
			TC2Application app = (TC2Application) context;
			headers.addHeader(new BasicHeader("Smpk-DeviceToken", app.getDeviceToken()));
			headers.addHeader(new BasicHeader("Smpk-DeviceUniqueId", app.getDeviceUniqueId()));
		}
	}

	public String getServiceUrl() {
		return context.getString(R.string.service_url);
	}

	/**
	 * The shared default headers; changes to it reach every later request.
	 */
	public HeaderGroup getHeaders() {
		return headers;
	}

	/**
	 * The version name of the application.
	 */
	public String getVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getDeviceType(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "AndroidTablet" : "Android";
	}

	public ConnectionType getApplicationState() {
		boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		return debuggable ? ConnectionType.DEV : ConnectionType.PRODUCTION;
	}

	public void setDataType(String dataType) {
		headers.updateHeader(new BasicHeader("SMPK-DataType", dataType));
	}

	public void setDeviceToken(String deviceToken) {
		headers.updateHeader(new BasicHeader("Smpk-DeviceToken", deviceToken));
	}

	public void updateAppUuid(String appUuid) {
		headers.updateHeader(new BasicHeader("Smpk-ApplicationUUID", appUuid));
	}

	/**
	 * Sets the user header of every later request; null or "" removes it (logout).
	 */
	public void setUserUuid(String userUuid) {
		for (Header header : headers.getHeaders(USER_UUID)) {
			headers.removeHeader(header);
		}
		if (userUuid != null && userUuid.length() > 0) {
			headers.addHeader(new BasicHeader(USER_UUID, userUuid));
		}
	}

	public void setUserUUID(String userUuid) {
		setUserUuid(userUuid);
	}
}
