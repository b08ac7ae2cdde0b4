package com.ixnedor.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;

/**
 * Push receiver set with PushManager.setIntentReceiver: when the user opens a push notification,
 * AlertActivity shows the alert, with the push Intent nested under EXTRA_ALERT_DATA.
 */
public class IntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent alert = new Intent(context, AlertActivity.class);
			alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			alert.putExtra(Constants.EXTRA_ALERT_DATA, intent);
			context.startActivity(alert);
		}
	}
}
