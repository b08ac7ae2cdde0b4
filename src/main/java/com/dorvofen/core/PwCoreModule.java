package com.dorvofen.core;

import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;

/**
 * This is a module that is used internally to send important dorvofen module information to the server. It also stores
 * some includes like the currentLocationClient.
 * 
 * 
 */
public final class PwCoreModule extends CoreModule {

	private static PwCoreModule mInstance;
	private static String mPackageName = "MaaSCore";

	private ArrayList<LocationClient> mLocationClients = new ArrayList<LocationClient>(2);

	/**
	 * Get an instance of the {@link PwCoreModule}
	 * 
	 * @return Instance of the {@link PwCoreModule}
	 */
	public static PwCoreModule getInstance() {
		if (mInstance == null) {
			mInstance = new PwCoreModule();
		}
		return mInstance;
	}

	protected PwCoreModule() {
		super(mPackageName, Config.SDK_VERSION, Config.SDK_VERSION, Config.ENVIRONMENT);
	}

	public LocationClient getLocationClient() throws NoClassDefFoundError {
		// Locks on the list itself, so code that adds or removes clients must hold the same lock
		// for this scan to see a consistent list.
		synchronized (mLocationClients) {
			for (LocationClient l : mLocationClients) {
				if (l != null)
					return l;
			}
			// Returns null when the list is empty or holds only null entries, so callers must
			// check.
			return null;
		}
	}

}
