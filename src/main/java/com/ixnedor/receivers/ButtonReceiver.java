/*
 * Handles the Bluetooth prompt's buttons. ENABLE, which is also the default when the extra is
 * missing, starts the system request to turn Bluetooth on in a new task, since a receiver has no
 * activity task of its own. Every click then cancels the notification whose id came in the intent,
 * or id 0 if none did.
 */
package com.ixnedor.receivers;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int clickedButton = intent.getIntExtra(BluetoothEnableRequestReceiver.BUTTON_CLICKED, BluetoothEnableRequestReceiver.ENABLE);

		if (clickedButton == BluetoothEnableRequestReceiver.ENABLE) {
			Intent intent1 = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent1);
		}
		
		int notificationId = intent.getIntExtra(BluetoothEnableRequestReceiver.NOTIFICATION_ID, 0);
		NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		m.cancel(notificationId);
 
	}
}
