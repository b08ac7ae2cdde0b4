/*
 * Receives the Bluetooth prompt's delete intent when the notification is swiped away, and does
 * nothing with it.
 */
package com.ixnedor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationDismissedReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
