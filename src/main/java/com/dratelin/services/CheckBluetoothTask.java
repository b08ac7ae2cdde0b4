/*
 * Boot step that checks through DeviceUtils whether Bluetooth is on and logs one of two decoded
 * messages. When Bluetooth is off, it also reports the UNAVAILABLE_BLUETOOTH state through
 * error().
 */
package com.dratelin.services;

import com.dratelin.DeviceUtils;
import com.dratelin.ProximityLog;

class CheckBluetoothTask extends ProximityService.ServiceBootTask {
	private static final byte[] encoded={(byte)3, (byte)57, (byte)60, (byte)253, (byte)23, (byte)241, (byte)254, (byte)249, (byte)245, (byte)59, (byte)220, (byte)212, (byte)245, (byte)14, (byte)239, (byte)3, (byte)254, (byte)249, (byte)10, (byte)70, (byte)187, (byte)249, (byte)1, (byte)0, (byte)246, (byte)4, (byte)255, (byte)40, (byte)211, (byte)245, (byte)11, (byte)253, (byte)244, (byte)5, (byte)255, (byte)23, (byte)241, (byte)254, (byte)249, (byte)245, (byte)59, (byte)220, (byte)212, (byte)245, (byte)14, (byte)239, (byte)3, (byte)254, (byte)249, (byte)10, (byte)70, (byte)187, (byte)249, (byte)1, (byte)0, (byte)246, (byte)4, (byte)255, (byte)40, (byte)212, (byte)249, (byte)244, (byte)16, (byte)253, (byte)244, (byte)5, (byte)255};
	private static int seed=183;
	// Rebuilds a string from the encoded byte table.
	private static String decode(int iteration, int seed, int size) {
		int from=seed+4, cLen=size+32, value=91-iteration*3; byte[] data=encoded, out=new byte[cLen]; int index=0;
		if ( data == null ) value=-from+value-2;
		// Unlike the other decoders, this one increments from before reading the table, and each
		// later byte subtracts the entry and then 2.
		while (true) {int temp=index++; out[temp]=(byte)value; from++; if (temp == cLen-1) break; value+=-data[from]-2;}
		return new String(out, 0);
	}

	public CheckBluetoothTask(ProximityService service) {
		service.super();
	}

	@Override
	public void execute(BootContinuation continuation) {
		if (!DeviceUtils.isBluetoothEnabled(getService())) {
	    	ProximityLog.logInfo(decode(encoded[23], encoded[23]|30, encoded[22]).intern());
			error(ProximityService.State.UNAVAILABLE_BLUETOOTH);
		} else ProximityLog.logInfo(decode(encoded[23], encoded[26], encoded[23]).intern());
		// proceed() sits outside the if/else, so the remaining steps run even after error() has
		// been called for a disabled adapter.
		continuation.proceed();
	}
}
