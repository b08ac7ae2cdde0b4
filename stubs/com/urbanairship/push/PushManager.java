/*
 * Stand-in for the Urban Airship push manager (no jar or push server can be had): a plain local
 * push service. deliverPush hands a push to this app the way the service would: the registered
 * PushNotificationBuilder builds the notification, which is posted, and the receiver set with
 * setIntentReceiver gets ACTION_PUSH_RECEIVED at once and ACTION_NOTIFICATION_OPENED when the
 * notification is opened. Once push is enabled and a receiver is set, the receiver gets
 * ACTION_REGISTRATION_FINISHED with this install's registration id (EXTRA_APID, made once and kept
 * in the app's preferences). Tags are kept for the device.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.urbanairship.Logger;
import com.urbanairship.UAirship;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
    public static final String EXTRA_APID = "com.urbanairship.push.APID";

    private static final PushManager sShared = new PushManager();
    private static boolean sEnabled;

    private PushNotificationBuilder builder;
    private Class<? extends BroadcastReceiver> intentReceiver;
    private Set<String> tags = new HashSet<String>();

    public static PushManager shared() {
        return sShared;
    }

    public static void enablePush() {
        if (!sEnabled) {
            sEnabled = true;
            sShared.registered();
        }
    }

    public void setNotificationBuilder(PushNotificationBuilder builder) {
        this.builder = builder;
    }

    public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
        this.intentReceiver = receiver;
        registered();
    }

    /** Tells the receiver this install's registration id, once push is enabled. */
    private void registered() {
        UAirship air = UAirship.shared();
        if (air == null || !sEnabled || intentReceiver == null) {
            return;
        }
        Context ctx = air.getApplicationContext();
        SharedPreferences prefs = ctx.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
        String apid = prefs.getString("apid", null);
        if (apid == null) {
            apid = UUID.randomUUID().toString();
            prefs.edit().putString("apid", apid).apply();
        }
        ctx.sendBroadcast(new Intent(ACTION_REGISTRATION_FINISHED).setClass(ctx, intentReceiver).putExtra(EXTRA_APID, apid));
    }

    public void setTags(Set<String> tags) {
        this.tags = new HashSet<String>(tags);
        if (Logger.logLevel <= Log.DEBUG) {
            Log.d("UALib", "tags set: " + this.tags);
        }
    }

    public Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }

    /**
     * Delivers one push to this app. Does nothing until takeOff and enablePush have run. Returns
     * the id of the posted notification, or -1 when none was posted.
     */
    public int deliverPush(String alert, Map<String, String> extras) {
        UAirship air = UAirship.shared();
        if (air == null || !sEnabled) {
            return -1;
        }
        Context ctx = air.getApplicationContext();
        if (extras == null) {
            extras = new HashMap<String, String>();
        }
        int id = -1;
        if (builder != null) {
            id = builder.getNextId(alert, extras);
            Notification n = builder.buildNotification(alert, extras);
            if (n != null) {
                if (intentReceiver != null) {
                    Intent opened = pushIntent(ctx, ACTION_NOTIFICATION_OPENED, alert, extras).putExtra(EXTRA_NOTIFICATION_ID, id);
                    n.contentIntent = PendingIntent.getBroadcast(ctx, id, opened,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
            }
        }
        if (intentReceiver != null) {
            ctx.sendBroadcast(pushIntent(ctx, ACTION_PUSH_RECEIVED, alert, extras).putExtra(EXTRA_NOTIFICATION_ID, id));
        }
        return id;
    }

    private Intent pushIntent(Context ctx, String action, String alert, Map<String, String> extras) {
        Intent intent = new Intent(action);
        intent.setClass(ctx, intentReceiver);
        for (Map.Entry<String, String> e : extras.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        intent.putExtra(EXTRA_ALERT, alert);
        return intent;
    }
}
