/*
 * Boot step that binds the running ProximityService to itself through the connection object held
 * by ProximityManager, logs a fixed message and then starts the next queued step.
 */
package com.dratelin.services;

import android.content.Context;
import android.content.Intent;

import com.dratelin.ProximityLog;
import com.dratelin.ProximityManager;

class BindServiceTask extends ProximityService.ServiceBootTask {
	private static final byte[] encoded={(byte)126, (byte)124, (byte)169, (byte)139, (byte)28, (byte)246, (byte)3, (byte)254, (byte)250, (byte)64, (byte)221, (byte)232, (byte)1, (byte)5, (byte)0, (byte)2, (byte)72, (byte)193, (byte)252, (byte)254, (byte)13, (byte)2, (byte)4, (byte)71, (byte)175, (byte)8, (byte)82, (byte)175, (byte)15, (byte)6, (byte)72, (byte)174, (byte)10, (byte)13, (byte)2, (byte)246, (byte)9, (byte)246, (byte)19, (byte)254, (byte)10, (byte)74, (byte)176, (byte)17, (byte)246, (byte)255, (byte)16, (byte)9, (byte)1, (byte)58};
	private static int seed=133;
	// Rebuilds a string from the encoded byte table.
	private static String decode(int iteration, int seed, int size) {
		int cLen=47-iteration*4, value=91-size*4, from=3-seed*4; byte[] data=encoded, out=new byte[cLen]; int index=0;
		if ( data == null ) value=-value+from+3;
		while (true) {from++; out[index]=(byte)value; if (index == cLen-1) break; value=-data[from]+value+3; index++;}
		return new String(out, 0);
	}
	public BindServiceTask(ProximityService service) {
		// ServiceBootTask is an inner class of ProximityService, so the outer instance has to be
		// supplied through this qualified super call.
		service.super();
	}

	@Override
	public void execute(BootContinuation continuation) {
		// bindService returns before the connection exists, so the next step starts without
		// waiting for onServiceConnected; BIND_AUTO_CREATE creates the service if needed while the
		// binding lasts.
		getService().bindService(new Intent(getService(), ProximityService.class), ProximityManager.getServiceConnection(), Context.BIND_AUTO_CREATE);
	ProximityLog.logInfo(decode(encoded[14], encoded[14], encoded[14]).intern());
		continuation.proceed();
	}
}
