/*
 * Builds and queues core analytics events: the installed-modules registration and the session
 * start. Each builder fetches a JSON payload from the core session data, adds location (and, for
 * registration, the installed modules), and wraps it in an Event aimed at the analytics URL. The
 * send methods hand any non-null Event to AnalyticsUtils.addEvent. A boolean in the
 * "com.dorvofen.core.analytics" preferences records whether the installed-modules event has been
 * queued, so callers can check it before building that event again.
 */
package com.dorvofen.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.dorvofen.core.internal.Event;
import com.dorvofen.core.internal.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * General analytic events
 */
class Analytics {
    
    /**
     * Build  Installed modules Analytics data
     * @throws org.json.JSONException
     */
    public static Event buildAnalyticsInstalledModules(Context context, Location location) throws JSONException {
        PwLog.p(Analytics.class.getSimpleName(), "buildAnalyticsInstalledModules");
        // If the payload is null, the event is still returned, but with an empty body rather than
        // being skipped.
        String strBody = "";
        final String sessionId = PwCoreModule.getInstance().getCoreSession().getSessionId(context);
        final SessionData sessionData = PwCoreModule.getInstance().getCoreSession().getSessionData();
        final String jsonDataStr = sessionData.getAllDataPayload("MAAS_CORE", sessionId, Utils.getCurrentTimeFormatted(),
                "INSTALLED_MODULE_REGISTRATION");

        if(jsonDataStr != null) {
            JSONObject body = new JSONObject(jsonDataStr);

            // Modules are added before location, both written into the same body object that is
            // serialized below.
            PwCoreSession.getInstance().getSessionData().addModulesToData("1.2", body,
                    PwCoreModule.getInstance().getCoreModuleManager().getInstallModules());

            PwCoreSession.getInstance().getSessionData().addLocationToData(body, location);

            strBody = body.toString();
        }

        return new Event(ServerManager.getAnalyticsUrl(), strBody, sessionId);
    }

    /**
     * Send Analytics data
     */
    public static void sendAnalyticsInstalledModules(Context context, Event event) {
        PwLog.p(Analytics.class.getSimpleName(), "sendAnalyticsInstalledModules: " + event);
        if (event != null) {
            AnalyticsUtils.addEvent(context, event);

            // The flag is set as soon as the event is handed off, so
            // isAnalyticsSentInstalledModules reports true from here on until the flag is cleared.
            Analytics.storeAnalyticsSentInstalledModules(context);
        }
    }

    /**
     * Whether Analytic is sent or not
     */
    public static boolean isAnalyticsSentInstalledModules(final Context context) {
        final SharedPreferences sp = Utils.getSharedPreferences(context, "com.dorvofen.core.analytics");
        // Returns false when the flag was never stored or has been removed by
        // clearStoredSentInstalledModulesAnalyics.
        return sp.getBoolean("com.dorvofen.core.analytics.sent", false);
    }

    /**
     * Build analytic session start
     */
    public static Event buildAnalyticSessionStart(final Context context, final String sessionId, final Location location, final String timestamp) {
        return buildAnalyticSessionEvent(context, sessionId, "SESSION_START", location, timestamp);
    }

    /**
     * Analytic session event helper
     * @throws IllegalArgumentException
     */
    private static Event buildAnalyticSessionEvent(final Context context, final String sessionId, final String action, final Location location, final String timestamp) {
        PwLog.p(Analytics.class.getSimpleName(), "buildAnalyticSessionEvent");
        // Only these three are checked; location and timestamp are passed on as given, even when
        // null.
        if(sessionId == null || context == null || action == null) {
            throw new IllegalArgumentException("Arguments cannot be null");
        }

        final String jsonDataStr = PwCoreModule.getInstance().getCoreSession().getSessionData().getAllDataPayload("MAAS_CORE", sessionId, timestamp, action);
        if(jsonDataStr != null) {
            try {
                final JSONObject bodyJson = new JSONObject(jsonDataStr);

                PwCoreSession.getInstance().getSessionData().addLocationToData(bodyJson, location);

                String endpoint = ServerManager.getAnalyticsUrl();
                String body = bodyJson.toString();

                return new Event(endpoint, body, sessionId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Send analytic event
     */
    public static void sendAnalyticEvent(final Context context, final Event event) {
        PwLog.p(Analytics.class.getSimpleName(), "sendAnalyticEvent: " + event);
        if (event != null) {
            AnalyticsUtils.addEvent(context, event);
        }
    }

    /**
     * Send analytic event start
     */
    public static void sendAnalyticEventStart(final Context context, final String sessionId, final Location location, final String timestamp) {
        // These asserts run only with assertions enabled; otherwise a null context or sessionId
        // reaches the builder, which throws IllegalArgumentException.
        assert context != null;
        assert sessionId != null;

        // A null event from a missing or unparsable payload is passed on and silently dropped by
        // sendAnalyticEvent.
        final Event event = buildAnalyticSessionStart(context, sessionId, location, timestamp);
        sendAnalyticEvent(context, event);
    }

    /**
     * Store Installed module analytics flags
     */
    static void storeAnalyticsSentInstalledModules(final Context context) {
        final SharedPreferences sp = Utils.getSharedPreferences(context, "com.dorvofen.core.analytics");
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("com.dorvofen.core.analytics.sent", true);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    /**
     * Clear Stored Installed Modules analytics flags
     */
    static void clearStoredSentInstalledModulesAnalyics(final Context context) {
        final SharedPreferences sp = Utils.getSharedPreferences(context, "com.dorvofen.core.analytics");
        final SharedPreferences.Editor editor = sp.edit();
        // Removing the key rather than writing false makes the read fall back to its default of
        // false.
        editor.remove("com.dorvofen.core.analytics.sent");
        editor.commit();
    }
}
