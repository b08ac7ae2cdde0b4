/*
 * Parses date, time or date-time column text into epoch milliseconds, using one of three fixed
 * patterns chosen by a numeric type code.
 */
package com.galbenix.webservice.maindb;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Database declaration utility class for table "DynamicDateTime".
 */
public final class DynamicDateTimeTable {

    /**
     * These formats use the default locale and time zone, so the AM/PM marker and the resulting
     * milliseconds depend on device settings.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("h:mm:ss a");
    private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd h:mm:ss a");

    public static final long getDate(final String columnValue,final  int type) throws IllegalArgumentException, ParseException {
        long timeInMillis;
        switch (type) {
            // Text that does not fit the chosen pattern throws ParseException. Type 2 has no date
            // part, so its result falls on the epoch day in local time.
            case 1: timeInMillis = DATE_FORMAT.parse(columnValue).getTime(); break;
            case 2: timeInMillis = TIME_FORMAT.parse(columnValue).getTime(); break;
            case 3: timeInMillis = DATE_TIME_FORMAT.parse(columnValue).getTime(); break;
            default: throw new IllegalArgumentException("Invalid date type. Expected 1, 2 or 3, but found "+type+".");
        }
        return timeInMillis;
    }

    public static int getColor(final String columnValue) throws IllegalArgumentException {
        return 0;
    }
}
