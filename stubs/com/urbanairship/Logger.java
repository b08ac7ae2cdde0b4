/*
 * Stand-in for the Urban Airship SDK logger (no jar is served): the level below which the local
 * push service does not log.
 */
package com.urbanairship;

import android.util.Log;

public class Logger {
    public static int logLevel = Log.INFO;
}
