/*
 * Boot step that cancels an alarm registered for the service's own intent, logs a fixed message
 * and then starts the next step. It rebuilds a PendingIntent from getServiceIntent() with request
 * code 0 and no flags, so it only matches an alarm that was set with an equal intent.
 */
package com.dratelin.services;

import android.app.AlarmManager;
import android.app.PendingIntent;

import com.dratelin.ProximityLog;

class CancelAlarmTask extends ProximityService.ServiceBootTask {
	private static final byte[] encoded={(byte)39, (byte)74, (byte)94, (byte)79, (byte)23, (byte)241, (byte)254, (byte)249, (byte)245, (byte)59, (byte)206, (byte)233, (byte)245, (byte)8, (byte)249, (byte)249, (byte)5, (byte)69, (byte)172, (byte)11, (byte)239, (byte)0, (byte)247, (byte)87, (byte)170, (byte)3, (byte)77, (byte)188, (byte)241, (byte)254, (byte)249, (byte)82, (byte)170, (byte)10, (byte)1, (byte)67, (byte)171, (byte)12, (byte)241, (byte)250, (byte)11, (byte)4, (byte)252, (byte)67, (byte)169, (byte)3, (byte)78, (byte)187, (byte)0, (byte)241, (byte)9, (byte)252, (byte)247, (byte)254, (byte)5, (byte)255, (byte)243, (byte)9, (byte)237, (byte)3};
	private static int seed=90;
	// Rebuilds a string from the encoded byte table.
	private static String decode(int iteration, int seed, int size) {
		int from=4+size*52, value=97-seed*6, cLen=53-iteration*48; byte[] data=encoded, out=new byte[cLen]; int index=0;
		if ( data == null ) {value=-value+from-2; from+=1;}
		while (true) {int temp=index++; out[temp]=(byte)value; if (temp == cLen-1) break; value+=-data[from++]-2;}
		return new String(out, 0);
	}
	public CancelAlarmTask(ProximityService service) {
		service.super();
	}

	@Override
	public void execute(BootContinuation continuation) {
		PendingIntent intent=PendingIntent.getService(getService(), 0, getServiceIntent(), 0);
		// The system service is looked up by a decoded name and cast to AlarmManager, so the cast
		// throws ClassCastException if that lookup yields another kind of service.
		AlarmManager alarmManager=(AlarmManager) getService().getSystemService(decode(encoded[34], encoded[21], encoded[34]).intern());
		// cancel matches by Intent.filterEquals (action, data, type, class, categories), not by
		// extras, and does nothing when no alarm matches.
		alarmManager.cancel(intent);
		ProximityLog.logInfo(decode(encoded[21], encoded[34], encoded[21]).intern());
		continuation.proceed();
	}
}
