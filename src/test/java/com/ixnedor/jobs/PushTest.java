/*
 * Checks push registration and push display with Robolectric against the test server. The first
 * test waits for the app's push token to be stored at the server at start, clears the table, and
 * expects the same token to be sent again once a language is chosen. The second delivers two
 * alerts through PushManager, checks each notification's text, taps one, and follows
 * AlertActivity's View button back to SplashActivity.
 */
package com.ixnedor.jobs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galbenix.webservice.WebServiceStub;
import com.ixnedor.AppTest;
import com.ixnedor.urbanairship.AlertActivity;
import com.ixnedor.urbanairship.SplashActivity;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push alerts: the token registered with the content server, and a received alert opened. */
public class PushTest extends AppTest {

    @Test
    public void tokenIsRegisteredAtStartAndAgainOnLanguageSelection() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A live reference to the table's rows, so the polls below see requests as the server
        // stores them.
        List<Map<String, String>> tokens = server.store.table("service", "PushTokens").rows;
        // Up to 100 × 50 ms, 5 s, for the registration at start.
        for (int i = 0; i < 100 && tokens.isEmpty(); i++) {
            idle(50);
        }
        assertEquals(1, tokens.size());
        String token = tokens.get(0).get("PushToken");
        assertNotNull(token);
        // The token must be the one WebServiceStub holds in mPushToken.
        assertEquals(WebServiceStub.mPushToken, token);
        // The C2DM column carries the app's package name.
        assertEquals(splash.getPackageName(), tokens.get(0).get("C2DM"));
        assertEquals("false", tokens.get(0).get("Disable"));

        // Cleared under the store's lock, so the second registration is counted from zero.
        synchronized (server.store) {
            tokens.clear();
        }
        Activity languages = launch(nextStarted(splash, 3000));
        tap(languages, "English");
        tap(languages, "Continue");
        for (int i = 0; i < 100 && tokens.isEmpty(); i++) {
            idle(50);
        }
        assertEquals(1, tokens.size());
        // Choosing a language sends the same token again rather than a new one.
        assertEquals(token, tokens.get(0).get("PushToken"));
    }

    @Test
    public void receivedAlertIsShownAndOpensAlertActivityWhoseViewLeadsToSplash() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // deliverPush returns the id under which the notification is posted, used below to look it
        // up.
        int first = PushManager.shared().deliverPush("Sale today", null);
        int second = PushManager.shared().deliverPush("Late opening at the food court tonight", null);

        ShadowNotificationManager nm = shadowOf((NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE));
        // Two different ids, so the second alert does not replace the first.
        assertEquals(2, nm.size());
        assertEquals("Sale today", shadowOf(nm.getNotification(first)).getContentText());
        Notification n = nm.getNotification(second);
        assertEquals("Late opening at the food court tonight", shadowOf(n).getContentText());
        // The full message is also set as the big text, so long alerts show in full.
        assertEquals("Late opening at the food court tonight", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        n.contentIntent.send();
        Intent opened = nextStarted(splash, 500);
        assertEquals(AlertActivity.class.getName(), opened.getComponent().getClassName());
        Activity alert = launch(opened);
        // The alert screen's text must begin with the tapped alert's message.
        assertTrue(texts(alert), texts(alert).startsWith("Late opening at the food court tonight"));

        tap(alert, "View");
        Intent view = nextStarted(alert, 500);
        assertEquals(SplashActivity.class.getName(), view.getComponent().getClassName());
        // Opening the splash screen finishes the alert screen.
        assertTrue(alert.isFinishing());
    }
}
