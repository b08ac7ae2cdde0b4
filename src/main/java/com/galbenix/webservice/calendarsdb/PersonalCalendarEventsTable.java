/*
 * Turns yyyy-MM-dd HH:mm:ss text into epoch milliseconds in the default time zone through one
 * shared format instance; text whose start does not parse yields 0.
 */
package com.galbenix.webservice.calendarsdb;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class PersonalCalendarEventsTable {

	private final static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

     public static final long getDate(String date){
        long timestamp = 0;
        try {
            timestamp = DATE_FORMAT.parse(date).getTime();
        } catch (ParseException pe) {
        	// unparsable dates map to 0
        }
        return timestamp;
     }
}
