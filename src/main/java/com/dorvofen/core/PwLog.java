package com.dorvofen.core;

import android.util.Log;

/**
 * The SDK's log; silent until the app turns it on.
 */
public final class PwLog {

    private static boolean sShowLog = false;

    private PwLog() {
    }

    public static void setShowLog(boolean showLog) {
        sShowLog = showLog;
    }

    /** Debug output. */
    public static void d(String tag, String message) {
        if (sShowLog) {
            Log.d(tag, message);
        }
    }

    /** Trace of the SDK's own steps. */
    public static void p(String tag, String message) {
        if (sShowLog) {
            Log.v(tag, message);
        }
    }
}
