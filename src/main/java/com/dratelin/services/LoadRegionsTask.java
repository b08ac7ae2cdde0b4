/*
 * Boot step that fetches beacon regions from the remote API, registers a beacon group for each
 * region's UUID and initialises RegionResolver with the whole list. When geofencing is enabled, it
 * also fetches geofences and hands them to ProximityManager to watch. The next step starts only if
 * all of this succeeds. Any caught failure is logged and reported as a service state through
 * error() instead, and since proceed() is not called, no further queued step is started from here.
 */
package com.dratelin.services;

import com.dratelin.ProximityLog;
import com.dratelin.ProximityManager;
import com.dratelin.ble.BeaconGroup;
import com.dratelin.model.content.Region;
import com.dratelin.model.content.RegionResolver;
import com.dratelin.network.NetworkException;
import com.dratelin.network.UnauthorizedException;

import java.util.List;

class LoadRegionsTask extends ProximityService.ServiceBootTask {
	private static final byte[] encoded={(byte)66, (byte)5, (byte)224, (byte)227, (byte)8, (byte)17, (byte)237, (byte)3, (byte)251, (byte)253, (byte)186, (byte)80, (byte)241, (byte)0, (byte)0, (byte)4, (byte)253, (byte)176, (byte)78, (byte)239, (byte)17, (byte)254, (byte)239, (byte)11, (byte)250, (byte)189, (byte)15, (byte)229, (byte)11, (byte)254, (byte)3, (byte)7, (byte)193, (byte)33, (byte)42, (byte)253, (byte)246, (byte)1, (byte)252, (byte)12, (byte)251, (byte)241, (byte)253, (byte)186, (byte)49, (byte)239, (byte)5, (byte)211, (byte)85, (byte)240, (byte)9, (byte)242, (byte)182, (byte)80, (byte)241, (byte)6, (byte)0, (byte)3, (byte)239, (byte)185, (byte)64, (byte)1, (byte)250, (byte)0, (byte)10, (byte)253, (byte)176, (byte)69, (byte)9, (byte)251, (byte)4, (byte)249, (byte)1, (byte)171, (byte)71, (byte)3, (byte)246, (byte)7, (byte)1, (byte)249, (byte)242, (byte)17, (byte)243, (byte)4, (byte)253, (byte)190, (byte)229, (byte)11, (byte)254, (byte)3, (byte)7, (byte)193, (byte)33, (byte)42, (byte)253, (byte)246, (byte)1, (byte)252, (byte)12, (byte)251, (byte)241, (byte)253, (byte)186, (byte)49, (byte)239, (byte)5, (byte)211, (byte)85, (byte)240, (byte)9, (byte)242, (byte)182, (byte)80, (byte)241, (byte)6, (byte)0, (byte)3, (byte)239, (byte)185, (byte)69, (byte)252, (byte)8, (byte)245, (byte)253, (byte)7, (byte)243, (byte)0, (byte)185, (byte)71, (byte)3, (byte)246, (byte)7, (byte)1, (byte)249, (byte)242, (byte)17, (byte)243, (byte)4, (byte)253, (byte)190, (byte)49, (byte)233, (byte)0, (byte)9, (byte)2, (byte)243, (byte)4, (byte)253, (byte)202, (byte)242, (byte)81, (byte)255, (byte)249, (byte)255, (byte)254, (byte)247, (byte)3, (byte)247, (byte)183, (byte)81, (byte)240, (byte)11, (byte)2, (byte)241, (byte)248, (byte)0, (byte)23, (byte)241, (byte)18, (byte)253, (byte)242, (byte)5, (byte)1, (byte)245, (byte)15, (byte)233, (byte)253, (byte)223, (byte)49, (byte)233, (byte)0, (byte)9, (byte)2, (byte)243, (byte)4, (byte)253, (byte)188, (byte)242, (byte)81, (byte)255, (byte)249, (byte)255, (byte)254, (byte)247, (byte)3, (byte)247, (byte)183, (byte)81, (byte)240, (byte)11, (byte)2, (byte)241, (byte)248, (byte)0, (byte)21, (byte)13, (byte)1, (byte)246, (byte)1, (byte)247, (byte)216, (byte)49, (byte)233, (byte)0, (byte)9, (byte)2, (byte)243, (byte)4, (byte)253, (byte)188, (byte)242, (byte)81, (byte)255, (byte)249, (byte)255, (byte)254, (byte)247, (byte)3, (byte)247, (byte)183, (byte)81, (byte)240, (byte)11, (byte)2, (byte)241, (byte)248, (byte)0};
	private static int seed=223;
	// Rebuilds a string from the encoded byte table.
	private static String decode(int iteration, int seed, int size) {
		// This decoder interns its own result, unlike the others. Each later byte adds the next
		// table entry plus 2, read through a pre-incremented index.
		int cLen=iteration+10, from=203-seed, value=size+32; byte[] data=encoded, out=new byte[cLen]; int index=0;
		if ( data == null ) value=value+from+2;
		while (true) {int temp=index++; out[temp]=(byte)value; if (temp == cLen-1) break; value+=data[++from]+2;}
		return new String(out, 0).intern();
	}

	public LoadRegionsTask(ProximityService service) {
		service.super();
	}

	@Override
	public void execute(BootContinuation continuation) {
		try {
			List<Region> regions=getRemoteApi().getBeaconRegions();
			// An empty list registers no groups and still initialises RegionResolver with an empty
			// list. A null list throws NullPointerException here, which the generic catch turns
			// into UNAVAILABLE_BACKEND.
			for (Region region : regions) {
				// Each region adds a group keyed by its UUID. The debug line pairs the region id
				// with the UUID of the group that comes back, so a null group also ends in the
				// generic catch.
				BeaconGroup group=ProximityManager.getBeaconManager().addRemoteMeaningUUIDGroup(region.getUUID());
				ProximityLog.logDebug(decode(encoded[1], seed&1000, seed>>>2)+region.getId()+decode(encoded[13], encoded[13]|186, encoded[13])+group.getUUID());
			}
			// RegionResolver is initialised only after every group has been added. If the geofence
			// calls below fail, the groups and the resolver stay set up even though the step
			// reports an error.
			RegionResolver.init(regions);
			ProximityLog.logInfo(decode(encoded[44]+1, 177, 59));
			// Geofences need a second remote call, made only when ProximityManager reports
			// geofencing enabled.
			if (ProximityManager.isGeofencingEnabled()) {
				ProximityManager.watchGeofences(getRemoteApi().getGeofences());
				ProximityLog.logInfo(decode(-encoded[47], 118, 59));
			}
			continuation.proceed();
		} catch (NetworkException e) {
	    	// Network failure maps to UNAVAILABLE_BACKEND.
	    	ProximityLog.logError(decode(seed&56, encoded[13], encoded[13]|46));
			error(ProximityService.State.UNAVAILABLE_BACKEND);
		} catch (UnauthorizedException e) {
	    	// Authorization failure gets its own state, UNAUTHORIZED, so it is not reported as a
	    	// backend outage.
	    	ProximityLog.logError(decode(-encoded[3], 38, 53));
			error(ProximityService.State.UNAUTHORIZED);
		} catch (Exception e) {
	    	ProximityLog.logError(decode(encoded[13], encoded[60], 37)+e.getMessage()+decode(encoded[4], seed>>>2, encoded[39]));
	    	ProximityLog.logError(e.toString());
			error(ProximityService.State.UNAVAILABLE_BACKEND);
		}
	}
}
