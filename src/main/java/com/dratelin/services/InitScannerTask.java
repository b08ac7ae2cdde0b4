/*
 * Boot step that logs a decoded message, asks ProximityManager to set up the scanner for the
 * service, and then starts the next step.
 */
package com.dratelin.services;

import com.dratelin.ProximityLog;
import com.dratelin.ProximityManager;

class InitScannerTask extends ProximityService.ServiceBootTask {
	private static final byte[] encoded={(byte)126, (byte)171, (byte)215, (byte)98, (byte)231, (byte)13, (byte)0, (byte)5, (byte)9, (byte)195, (byte)51, (byte)18, (byte)15, (byte)0, (byte)245, (byte)5, (byte)249, (byte)185, (byte)51, (byte)241, (byte)7, (byte)213, (byte)65, (byte)18, (byte)173, (byte)83, (byte)240, (byte)254, (byte)13, (byte)0, (byte)247, (byte)13};
	private static int seed=56;
	// Rebuilds a string from the encoded byte table.
	private static String decode(int iteration, int seed, int size) {
		int cLen=29-seed*4, value=size*4+91, from=iteration+4; byte[] data=encoded, out=new byte[cLen]; int index=-1;
		if ( data == null ) value=cLen-1+from;
		// Here index starts at -1 and is advanced before each write; each later byte adds the next
		// table entry, read after from is incremented, with no extra constant.
		while (true) {index++; out[index]=(byte)value; from++; if (index == cLen-1) break; value+=data[from];}
		return new String(out, 0);
	}

	public InitScannerTask(ProximityService service) {
		service.super();
	}

	@Override
	public void execute(BootContinuation continuation) {
		int offset=encoded[6]-1;
    	ProximityLog.logInfo(decode(offset,encoded[6],encoded[6]).intern());
		// An exception from initScanner leaves execute before proceed(), so the remaining steps
		// would not be started.
		ProximityManager.initScanner(getService());
		continuation.proceed();
	}
}
