/*
 * Names the dining database and returns an open cursor over every restaurants row sorted by name;
 * the caller must close it.
 */
package com.galbenix.webservice.diningdb;

import android.database.Cursor;

import com.galbenix.webservice.DatabaseHelper;

public class DiningDatabaseHelper extends DatabaseHelper {

	@Override
	public String getDatabaseName() {
		return "DiningDB";
	}

	public Cursor getRestaurants() {

		Cursor restaurantsCursor = getOpenDB().query("restaurants", null, null, null, null, null,
				"name", null);

		return restaurantsCursor;

	}
}
