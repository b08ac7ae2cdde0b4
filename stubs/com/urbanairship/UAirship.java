/*
 * Stand-in for the Urban Airship push SDK entry point (no jar is served). Own code written from
 * its callers: takeOff keeps the application context that the local PushManager works with (the
 * latest one, as a test host may start the application more than once in a process).
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {
    private static UAirship sShared;
    private final Context context;

    private UAirship(Context context) {
        this.context = context;
    }

    public static synchronized void takeOff(Application app) {
        sShared = new UAirship(app.getApplicationContext());
    }

    /** Null before takeOff. */
    public static UAirship shared() {
        return sShared;
    }

    public Context getApplicationContext() {
        return context;
    }
}
