/*
 * Stand-in for the Urban Airship SDK notification builder interface (no jar is served): the app
 * builds the Notification shown for a push and picks its id.
 */
package com.urbanairship.push;

import android.app.Notification;

import java.util.Map;

public interface PushNotificationBuilder {
    Notification buildNotification(String alert, Map<String, String> extras);

    int getNextId(String alert, Map<String, String> extras);
}
