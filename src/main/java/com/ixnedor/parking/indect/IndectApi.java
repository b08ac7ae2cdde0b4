/*
 * Lazily creates one Retrofit client for the parking-count endpoint, with header logging, and
 * exposes its service interface. getStructure fetches the whole car park in one request and
 * reports back through the supplied callback.
 */
package com.ixnedor.parking.indect;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;

public class IndectApi {
	private static final String API_URL = "http://parkingcount.example";
	private IndectSevice mApi;
	private static IndectApi mInstance;
	
	public static IndectApi getInstance() {
		if (mInstance == null) {
			mInstance = new IndectApi();
		}
		
		return mInstance;
	}
	
	private IndectApi() {
		RestAdapter adapter = new RestAdapter.Builder()
				.setEndpoint(API_URL)
				.setLogLevel(RestAdapter.LogLevel.HEADERS)
				.build();

		mApi = adapter.create(IndectSevice.class);
	}
	
	public IndectSevice getApi() {
		return mApi;
	}
	
	public interface IndectSevice {
		@GET("/ParkingCounts.json")
		public void getStructure(Callback<CarPark> cb);	
	}
}
