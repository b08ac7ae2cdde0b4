package com.ixnedor.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galbenix.webservice.WebServiceStub;
import com.urbanairship.push.PushManager;

/**
 * Push receiver set with PushManager.setIntentReceiver: when the user opens a push notification,
 * AlertActivity shows the alert, with the push Intent nested under EXTRA_ALERT_DATA. When the push
 * service has registered this install, its registration id is registered with the content server
 * as the push token (kept in WebServiceStub.mPushToken for later registrations), for this app.
 */
public class IntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent alert = new Intent(context, AlertActivity.class);
			alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			alert.putExtra(Constants.EXTRA_ALERT_DATA, intent);
			context.startActivity(alert);
		} else if (PushManager.ACTION_REGISTRATION_FINISHED.equals(intent.getAction())) {
			WebServiceStub.getInstance(context).registerPushNotificationToken(
					intent.getStringExtra(PushManager.EXTRA_APID), false, context.getPackageName(), context);
		}
	}
}
