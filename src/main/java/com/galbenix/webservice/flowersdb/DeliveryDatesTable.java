/*
 * Parses MMddyyyy delivery-date text into epoch milliseconds in the default time zone, 0 when
 * unparsable; synchronized serializes use of the one shared SimpleDateFormat.
 */
package com.galbenix.webservice.flowersdb;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class DeliveryDatesTable {

	private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMddyyyy");

	public static final synchronized long getDate(String date) {
		long timestamp = 0;
		try {
			timestamp = DATE_FORMAT.parse(date).getTime();
		} catch (ParseException e) {
			// unparsable dates map to 0
		}
		return timestamp;
	}
}
