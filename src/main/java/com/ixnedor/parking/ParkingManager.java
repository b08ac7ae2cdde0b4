/*
 * Fetches live parking counts from one of two remote services and converts each reply into a
 * common list of Garage objects, each with its Level entries. The constructor picks the source
 * once from the app's package name. getParkingData then makes an asynchronous Retrofit call. On
 * success it runs the matching normalize method and hands the list to the listener; on failure it
 * passes the RetrofitError on instead. getMapResource and hasParkingFeature also branch on the
 * package name.
 */
package com.ixnedor.parking;

import android.content.Context;
import android.util.Log;

import com.fashionoutletsofniagarafalls.R;
import com.google.gson.Gson;
import com.ixnedor.parking.findyourcar.FindYourCarApi;
import com.ixnedor.parking.findyourcar.Zone;
import com.ixnedor.parking.indect.CarPark;
import com.ixnedor.parking.indect.IndectApi;
import com.ixnedor.parking.indect.IndectGarage;
import com.ixnedor.parking.indect.IndectLevel;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ParkingManager {
	private static ParkingManager mInstance;
	private Context mContext;
	private Source mSource;
	
	/**
	 * One particular package name selects INDECT; every other package falls back to FINDYOURCAR,
	 * including packages with no parking feature.
	 */
	public ParkingManager(Context context) {
		mContext = context;
		if (mContext.getPackageName().equalsIgnoreCase("com.tysonscornercenter")) {
			mSource = Source.INDECT;
		} else {
			mSource = Source.FINDYOURCAR;
		}
	}
	
	/**
	 * The first call creates the instance and keeps its context, so Context arguments on later
	 * calls are ignored.
	 */
	public static ParkingManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ParkingManager(context);
		}
		
		return mInstance;
	}
	
	/**
	 * Returns at once; the result arrives later through the Retrofit callback, and with a null
	 * listener the outcome is dropped.
	 */
	public void getParkingData(final ParkingListener listener) {
		switch (mSource) {
			case INDECT:
				IndectApi.getInstance().getApi().getStructure(new Callback<CarPark>() {

					@Override
					public void success(CarPark result, Response res) {
						List<Garage> slots = normalizeIndect(result);
						
						if (listener != null) {
							listener.onResult(slots);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						if (listener != null) {
							listener.onError(error);
						}						
					}
				});
				break;
			case FINDYOURCAR:
				// The service and the query parameters both come from the same FindYourCarApi
				// instance, whose site is fixed by the package name passed when it was first
				// created.
				FindYourCarApi.getInstance(mContext.getPackageName()).getApi().getZones(FindYourCarApi.getInstance(mContext.getPackageName()).getZoneParams(), new Callback<List<Zone>>() {

					@Override
					public void success(List<Zone> result, Response response) {
						List<Garage> slots = normalizeFindYourCar(result);
						
						if (listener != null) {
							listener.onResult(slots);
						}												
					}

					@Override
					public void failure(RetrofitError error) {
						if (listener != null) {
							listener.onError(error);
						}	
					}
				});
				break;
		}
	}
	
	/**
	 * Groups zones into garages by the first word of each zone name and sums the levels into each
	 * garage's totals. For example, zones 1 "North L1" (10 total, 4 free), 2 "North L2" (20, 5)
	 * and 3 "South L1" (8, 8) give garage North with 30 total and 9 free, then South with 8 and 8.
	 */
	protected List<Garage> normalizeFindYourCar(List<Zone> result) {
		List<Garage> slots = new ArrayList<Garage>();
		String lastGarage = "";
		int total = 0;
		int available = 0;
		for (Zone zone: result) {
			// zones 14, 7 and 8 never start a garage of their own
			if (zone.getId() == 14 || zone.getId() == 7 || zone.getId() == 8) {
				continue;
			}
			
			// A name with no space keeps the whole name as the garage name.
			String garageName = zone.getName().split(" ")[0];
			
			// The check compares only with the previous garage name, so a prefix that reappears
			// after a different one starts a second garage holding the same levels.
			if (garageName != null && !garageName.equalsIgnoreCase(lastGarage)) {
				lastGarage = garageName;
				List<Level> levels = new ArrayList<Level>();
				
				// Scans the whole list again, not just the zones that follow, so a garage collects
				// every zone sharing its prefix wherever that zone appears.
				for (Zone z: result) {
					Log.e("Zone:","Zone to evaluate: " + new Gson().toJson(z));
					String gName = z.getName().split(" ")[0];
					// Zones 14, 7 and 8 are left out of the levels and totals, except under one
					// package name, where they are kept.
					if (garageName.equalsIgnoreCase(gName) && (z.getId() != 14 && z.getId() != 7 && z.getId() != 8 || 
							mContext.getPackageName().equalsIgnoreCase("com.santamonicaplace"))) {
						// Each level id is the zone id as text, and the last two constructor
						// values are always zero here.
						Level l = new Level(String.valueOf(z.getId()), z.getName(), z.getCounts().getTotal(), z.getCounts().getAvailable(), 0, 0);
						levels.add(l);
						
						total += l.getTotal();
						available += l.getAvailable();
					}
				}
				
				Garage g = new Garage(lastGarage, lastGarage, levels, total, available, mContext.getPackageName());
				Log.e("garage added:", "FindYourCar garage added: " + new Gson().toJson(g));	
				slots.add(g);
				
				// The counters are reset so the next garage starts its sums from zero.
				total = 0;
				available = 0;
			}
		}
		return slots;
	}
	
	/**
	 * Returns an empty list when the reply or its garage list is null or empty. Free bays are
	 * total minus occupied, so 200 total and 150 occupied gives 50.
	 */
	private List<Garage> normalizeIndect(CarPark result) {
		List<Garage> slots = new ArrayList<Garage>();
		
		if (result != null && result.getGarages() != null && result.getGarages().size() > 0) {			
			for (IndectGarage g: result.getGarages()) {				
				// Garages that report zero or negative total bays are left out entirely.
				if (g.getTotalBays() > 0) {
					List<Level> levels = new ArrayList<Level>();				
					for (IndectLevel l: g.getLevels()) {
						// The level name serves as its id as well.
						Level level = new Level(l.getName(), l.getName(), l.getTotalBays(), l.getTotalBays() - l.getOccupiedBays(), 0, 0);
						levels.add(level);
					}
					
					Garage ga = new Garage(g.getName(), g.getName(), levels, g.getTotalBays(), g.getTotalBays() - g.getOccupiedBays(), mContext.getPackageName());
					Log.e("garage added:", "Indect garage added: " + new Gson().toJson(g));
					slots.add(ga);
				}
			}
		}
		
		return slots;
	}
	
	/**
	 * Returns 0 for packages without a map, so callers must check for 0 before using the result as
	 * a drawable id. One package keeps the default map, and three others each select their own.
	 */
	public int getMapResource() {
		int resId = R.drawable.map_santa_monica_place;
		String packageName = mContext.getPackageName();
		if (packageName.equalsIgnoreCase("com.ixnedor")) {
			// keeps the default map
		} else if (packageName.equalsIgnoreCase("com.tysonscornercenter")) {
			resId = R.drawable.map_tyson;
		} else if (packageName.equalsIgnoreCase("com.westsidepavilion")) {
			resId = R.drawable.map_westside;
		} else if (packageName.equalsIgnoreCase("com.santamonicaplace")) {
			resId = R.drawable.map_santa_monica_place;
		} else {
			resId = 0;
		}	
		
		return resId;
	}
	
	/**
	 * True only for the same four package names that getMapResource recognises.
	 */
	public boolean hasParkingFeature() {
		boolean hasParking = false;
		String packageName = mContext.getPackageName();
		if (packageName.equalsIgnoreCase("com.ixnedor") || packageName.equalsIgnoreCase("com.tysonscornercenter") || packageName.equalsIgnoreCase("com.westsidepavilion") || packageName.equalsIgnoreCase("com.santamonicaplace")) {
			hasParking = true;
		}
		
		return hasParking;
	}
	
	/**
	 * Each getParkingData request with a listener ends in exactly one of these two calls, made
	 * from the Retrofit callback.
	 */
	public interface ParkingListener {
		void onError(Exception error); 
		void onResult(List<Garage> result);    
	}
	
	public enum Source {
		INDECT(0),
		FINDYOURCAR(1);

	    private int source;
	    
		private Source(int source) {
			this.source = source;
		}	
	}

}
