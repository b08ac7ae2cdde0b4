/*
 * Handles the Cancel and Text actions of the text-message notifications posted by BeaconsReceiver,
 * and cancels the notification afterwards in either case.
 */
package com.ixnedor.receivers;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fashionoutletsofniagarafalls.R;
import com.google.gson.Gson;
import com.dratelin.ProximityManager;
import com.dratelin.ble.Beacon;
import com.dratelin.model.content.Notification;

public class TextMessageButtonReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		int clickedButton = intent.getIntExtra(BluetoothEnableRequestReceiver.BUTTON_CLICKED, BluetoothEnableRequestReceiver.ENABLE);

		if (clickedButton == BluetoothEnableRequestReceiver.ENABLE) {
			
			String phoneNumber = intent.getStringExtra(BeaconsReceiver.PHONE_NUMBER);
			// ENABLE, also the default, opens a chooser for an sms URI built from the phone number
			// extra, or from an empty number when the extra is absent.
			Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber != null ? phoneNumber : "", null));
			
			Intent chooser = Intent.createChooser(intent1, context.getString(R.string.send_sms));
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        
			try {
				// The click is reported only after the chooser starts. If starting it throws, or
				// rebuilding the notification and beacon from their JSON extras fails, the report
				// is skipped and the error is only logged. Before reporting, the notification id
				// is set from its own extra.
				context.getApplicationContext().startActivity(chooser);

				Notification notification = (new Gson()).fromJson(intent.getStringExtra(BeaconsReceiver.NOTIFICATION_JSON),Notification.class);
				Beacon beacon = (new Gson()).fromJson(intent.getStringExtra(BeaconsReceiver.BEACON_JSON),Beacon.class);
				notification.id =  intent.getStringExtra(BeaconsReceiver.MOBIQUIY_NOTIFICATION_ID);
				ProximityManager.sendNotificationClicked(notification , beacon);
				
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e){
				Log.e("Error sending Notification clicked", e.getLocalizedMessage());
			}
			
		}
		
		int notificationId = intent.getIntExtra(BluetoothEnableRequestReceiver.NOTIFICATION_ID, 0);
		NotificationManager m = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		m.cancel(notificationId);
	}
   

}
