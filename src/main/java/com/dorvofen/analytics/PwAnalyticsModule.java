package com.dorvofen.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Public singleton static class for Analytics used to start, tracking Analytics
 */
public final class PwAnalyticsModule extends AnalyticsModule {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PwAnalyticsModule mInstance;

    /* a private constructor not allowing instantiating the class */
    private PwAnalyticsModule() {
    }

    public static PwAnalyticsModule getInstance() {
        if (mInstance == null) {
            mInstance = new PwAnalyticsModule();
        }
        return mInstance;
    }

    /**
     * Track analytics for an event with given parameters
     *
     * @param context       The context of this application.
     * @param event         The name of the event.
     * @param parameters    A map of parameters to attach to this event.
     */
    public static void addEventWithParameters(final Context context,
                                              final String event, final Map<String, String> parameters) {
        // Delegates with a null namespace.
        addEventWithParameters(context, event, parameters, null);
    }

    /**
     * Track analytics for an event with given parameters and categorize this event under the
     * specified namespace.
     *
     * @param context       The context of this application
     * @param event         The name of the event
     * @param parameters    A map of parameters to attach to this event.
     * @param eventNamespace   A string that specifies the namespace for the event.
     */
    public static void addEventWithParameters(final Context context,
                                              final String event, final Map<String, String> parameters,
                                              final String eventNamespace) {
        // The call is qualified because this class hides the superclass method with the same
        // signature. An unqualified call would call itself forever.
        com.dorvofen.analytics.AnalyticsModule
                .addEventWithParameters(context, event, parameters, eventNamespace);
    }

    /**
     * Track analytics for an event that happens over a length of time. This method starts a timer
     * that continues until {@linkplain #endTimedEvent(Context, String) endTimedEvent} is called.
     *
     * @param context   The context of this application
     * @param event     The name of the event.
     */
    public static void startTimedEvent(final Context context, final String event) {
        // Starts the timer with no parameters and no namespace.
        startTimedEventWithParameters(context, event, null, null);
    }

    /**
     * Track analytics for an event that happens over a length of time, with the specified
     * map of parameters and an optional event namespace.
     *
     * @param context       The context of this application
     * @param event         The name of the event
     * @param parameters    A map of parameters to attach to this event.
     * @param eventNamespace   A string that specifies the namespace for the event.
     */
    public static void startTimedEventWithParameters(final Context context, final String event,
                                                     final Map<String, String> parameters,
                                                     final String eventNamespace) {
        // Qualified for the same reason as addEventWithParameters. Without it the call would
        // resolve to this class's own method and recurse.
        com.dorvofen.analytics.AnalyticsModule.startTimedEventWithParameters(context, event, parameters,
                eventNamespace);
    }

    /**
     * Stops the timer for a timed event.
     *
     * @param context   The context of this application
     * @param event     The name of the event
     */
    public static void endTimedEvent(final Context context, final String event) {
        // Ends the timer with a null namespace.
        endTimedEvent(context, event, null);
    }

    /**
     * Stops the timer for a timed event.
     *
     * @param context   The context of this application.
     * @param event     The name of the event.
     * @param eventNamespace   A string that specifies the namespace for this event.
     */
    public static void endTimedEvent(final Context context, final String event,
                                     final String eventNamespace) {
        // Qualified so the call reaches AnalyticsModule and not this class's hiding overload.
        com.dorvofen.analytics.AnalyticsModule.endTimedEvent(context, event, eventNamespace);
    }

}
