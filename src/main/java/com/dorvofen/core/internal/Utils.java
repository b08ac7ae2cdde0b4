/*
 * Static helpers for private preferences, UTC timestamps and the connectivity check.
 */
package com.dorvofen.core.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class Utils {

    private Utils() {
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The current time in UTC, ISO 8601, e.g. 2015-03-01T12:00:00.000Z.
     */
    public static String getCurrentTimeFormatted() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; 'Z' is literal,
        // which is why the zone is set to UTC next.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * 0 when offline, otherwise 1 + the type of the active network.
     */
    public static int isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // The +1 keeps type 0 apart from offline: mobile (type 0) gives 1, Wi-Fi (type 1) gives 2;
        // callers that only test for 0 see any connection as online.
        return network != null && network.isConnected() ? network.getType() + 1 : 0;
    }
}
