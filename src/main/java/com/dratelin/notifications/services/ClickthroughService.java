/*
 * Handles a tap on a proximity notification: it reads the Notification and Beacon passed as
 * serializable extras, reports the click through ProximityManager, then routes the notification's
 * deeplink and stops itself. Routing sends the link either as a broadcast guarded by the SDK's
 * broadcast permission or as an activity launch, with one retry on an alternate deeplink.
 */
package com.dratelin.notifications.services;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.IBinder;

import com.dratelin.ProximityLog;
import com.dratelin.ProximityManager;
import com.dratelin.ble.Beacon;
import com.dratelin.model.content.Notification;
import com.dratelin.notifications.NotificationDecorator;

  public class ClickthroughService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
      return null;
    }

    public void onCreate() {
    }

    /**
     * stopSelf(startId) only stops the service if no newer start request has arrived since this
     * one, so overlapping clicks are each handled; START_NOT_STICKY keeps a killed process from
     * being restarted just to redeliver the intent.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
      ProximityLog.logDebug("Executing clickthrough service");

      Notification data =
          (Notification) intent.getSerializableExtra("com.dratelin.apm.extras.notification");
      Beacon beacon = (Beacon) intent.getSerializableExtra("com.dratelin.apm.extras.beacon");

      ProximityManager.sendNotificationClicked(data, beacon);
      // The click is reported before routing, so it is sent even when no activity can open the
      // link.
      route(new NotificationDecorator(data));
      stopSelf(startId);
      ProximityLog.logDebug("Finished executing clickthrough service");
      return START_NOT_STICKY;
    }

    protected void route(NotificationDecorator decorator) {
      Intent intent = new Intent(Intent.ACTION_VIEW, decorator.getDeeplinkAsUri());
      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // NEW_TASK is required because startActivity is called from a Service context, which has no
      // task of its own.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The outgoing extra reuses the incoming key but carries only the decorator's id, not the
      // serialized Notification.
      intent.putExtra("com.dratelin.apm.extras.notification", decorator.getId());

      // "mobiquity" deeplinks are broadcast to the app, others open an activity
      if ("mobiquity".equals(intent.getData().getScheme())) {
        sendBroadcast(intent, ProximityManager.getBroadcastPermission());
      } else {
        try{
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          ProximityLog.logWarning("Activity not found for " + intent.getDataString());
          if (decorator.getAlternateDeeplink() != null) {
            // The retry reuses the same intent, keeping its categories, flags and extra and
            // replacing only the data Uri; a second ActivityNotFoundException is dropped.
            intent.setData(decorator.getAlternateDeeplinkAsUri());
            try {
              startActivity(intent);
            } catch (ActivityNotFoundException ee) {
              // Nothing to show
            }
          }
        }
      }
    }

  }
