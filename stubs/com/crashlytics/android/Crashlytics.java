/*
 * Stand-in for the Crashlytics crash-report SDK (an outside reporting service that is not rebuilt):
 * start and setUserIdentifier only record what the app hands over, and nothing is sent.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    private static Context sContext;
    private static String sUserIdentifier;

    public static void start(Context context) {
        sContext = context.getApplicationContext();
        Log.d("Crashlytics", "started for " + sContext.getPackageName());
    }

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }
}
