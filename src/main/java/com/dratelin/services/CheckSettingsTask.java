/*
 * Boot step that builds the components in a fixed chain and then checks that an API URL and an API
 * key are set. A missing value reports the MISCONFIGURED state through error(), but proceed() is
 * still called afterwards.
 */
package com.dratelin.services;

import com.dratelin.ProximityComponents;
import com.dratelin.ProximityLog;
import com.dratelin.ProximityManager;

class CheckSettingsTask extends ProximityService.ServiceBootTask {
	private static final byte[] encoded={(byte)81, (byte)23, (byte)134, (byte)25, (byte)27, (byte)245, (byte)2, (byte)253, (byte)249, (byte)63, (byte)207, (byte)240, (byte)243, (byte)2, (byte)13, (byte)253, (byte)9, (byte)73, (byte)207, (byte)17, (byte)251, (byte)45, (byte)191, (byte)246, (byte)255, (byte)15, (byte)71, (byte)182, (byte)13, (byte)234, (byte)22, (byte)245};
	private static int seed=162;
	// Rebuilds a string from the encoded byte table.
	private static String decode(int iteration, int seed, int size) {
		int from=3-iteration*4, value=91+size*4, cLen=29+seed*4; byte[] data=encoded, out=new byte[cLen]; int index=0;
		if ( data == null ) value=-value+from+2;
		while (true) {from++; out[index]=(byte)value; if (index == cLen-1) break; index++; value=-data[from]+value+2;}
		return new String(out, 0);
	}

	public CheckSettingsTask(ProximityService service) {
		service.super();
	}

	@Override
	public void execute(BootContinuation continuation) {
		ProximityLog.logInfo(decode(encoded[24]+1, encoded[24]+1, encoded[24]+1).intern());
		// The calls run in the order written, and the manager returned at the end of the chain is
		// discarded.
		new ProximityComponents(getService()).initSettings().initCache().initBeaconManager().initGeofenceManager().initTrackingManager().loadComponents().registerEventsBus().getProximityManager();
		// Settings are read through ProximityManager only after the chain has run. Either value
		// being null counts as misconfigured, while an empty string passes this check.
		if (ProximityManager.getSettings().getApiUrl() == null || ProximityManager.getSettings().getApiKey() == null) error(ProximityService.State.MISCONFIGURED);
		continuation.proceed();
	}
}
