package com.dorvofen.analytics;

import android.content.Context;

import java.util.ArrayList;

/**
 * Keeps analytic events until they are flushed to the server.
 */
interface AnalyticsCache {

    boolean addEvent(Context context, AnalyticEvent event);

    ArrayList<AnalyticEvent> getAllEvents(Context context);

    long getCacheSize(Context context);

    boolean removeAllEvents(Context context);
}
