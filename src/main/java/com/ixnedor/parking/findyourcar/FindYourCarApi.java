/*
 * Builds the Retrofit client for the zone and plate-search endpoints and assembles the signed
 * query maps they take. The first getInstance call creates the single instance, and the package
 * name given then fixes the site value. The device id is read once, when the instance is created.
 * getZoneParams and getSearchParams put the device and site, plus the plate for searches, into a
 * map together with an MD5 signature over those values, and callers pass the map to the matching
 * service method.
 */
package com.ixnedor.parking.findyourcar;

import com.ixnedor.utils.Utils;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public class FindYourCarApi {
	private static final String API_URL = "https://paseweb-mobile.parkassist.com/find_your_car";
	private FindYourCarSevice mApi;
	private static FindYourCarApi mInstance;
	private String mDeviceId = Utils.getUniquePsuedoID();
	private String mSite;
	
	private FindYourCarApi(String packageName) {
		RestAdapter adapter = new RestAdapter.Builder()
				.setEndpoint(API_URL)
				.setLogLevel(RestAdapter.LogLevel.HEADERS)
				.build();

		mApi = adapter.create(FindYourCarSevice.class);
		
		// Any other package leaves the site value null.
		if (packageName.equalsIgnoreCase("com.santamonicaplace")) {
			mSite = "smp";
		} else if (packageName.equalsIgnoreCase("com.westsidepavilion")) {
			mSite = "westside";
		}
	}
	
	/**
	 * Later calls reuse the first instance even when a different package name is passed.
	 */
	public static FindYourCarApi getInstance(String packageName) {
		if (mInstance == null) {
			mInstance = new FindYourCarApi(packageName);
		}
		
		return mInstance;
	}	
	
	public FindYourCarSevice getApi() {
		return mApi;
	}

	public HashMap<String, String> getZoneParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device", mDeviceId);
		params.put("site", mSite);
		params.put("signature", getSignature(mDeviceId, mSite));
		
		return params;
	}
	
	public HashMap<String, String> getSearchParams(String plate) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device", mDeviceId);
		params.put("site", mSite);
		params.put("plate", plate);
		params.put("signature", getSignature(mDeviceId, plate, mSite));
		
		return params;
	}
	
	/**
	 * The signed text is a fixed prefix followed by the named parameters in alphabetical order,
	 * hashed with Utils.md5.
	 */
	private String getSignature(String deviceId, String site) {
		return Utils.md5(String.format("SIGNING_SECRET_PLACEHOLDERdevice=%s,site=%s", deviceId, site));
	}
	
	private String getSignature(String deviceId, String site, String plate) {
		return Utils.md5(String.format("SIGNING_SECRET_PLACEHOLDERdevice=%s,plate=%s,site=%s", deviceId, site, plate));
	}
	
	public interface FindYourCarSevice {
		@GET("/zones.json")
		void getZones(@QueryMap HashMap<String, String> params, Callback<List<Zone>> cb);
		
		@GET("/search.json")
		void search(@QueryMap HashMap<String, String> params, Callback<List<Facility>> cb);
	}
}
