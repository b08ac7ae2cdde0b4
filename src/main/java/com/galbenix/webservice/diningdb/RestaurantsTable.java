/*
 * Splits comma-separated text into arrays, returning an empty array for null or empty input, where
 * split would otherwise give one empty element.
 */
package com.galbenix.webservice.diningdb;

public final class RestaurantsTable {

	public final static String[] getTimes(String times) {

		String[] daysDeliveryAvailable;
		if (times == null) {
			daysDeliveryAvailable = new String[] {};
		} else {
			// For example "a,,b" gives three entries with an empty middle one, while trailing
			// empty entries are dropped.
			daysDeliveryAvailable = times.split(",");
			if (times.length() == 0) {
				daysDeliveryAvailable = new String[] {};
			}
		}
		return daysDeliveryAvailable;
	}

	public final static String[] getTimeSecurityIDs(String timeSecurityIDs) {

		String[] timeSecurityIds;
		if (timeSecurityIDs == null) {
			timeSecurityIds = new String[] {};
		} else {
			timeSecurityIds = timeSecurityIDs.split(",");
			if (timeSecurityIDs.length() == 0) {
				timeSecurityIds = new String[] {};
			}
		}
		return timeSecurityIds;
	}
}
