/*
 * Queries the AmenityServices table in the database named MainDB. It returns either all services
 * under an amenity or the one service matching both parent and service ID, as Cursors the caller
 * closes.
 */
package com.galbenix.webservice.maindb;

import android.database.Cursor;

import com.galbenix.webservice.DatabaseHelper;

public class MainDatabaseHelper extends DatabaseHelper {

	@Override
	public String getDatabaseName() {
		return "MainDB";
	}

	public Cursor getAmenityServices(String amenityID) {
		Cursor mCursor = getOpenDB().query("AmenityServices", null, "ParentID=?", new String[] { amenityID },
				null, null, null, null);
		return mCursor;
	}

	public Cursor getAmenityService(String amenityID, String serviceID) {
		Cursor mCursor = getOpenDB().query("AmenityServices", null, "ParentID=? AND ID=?", new String[] { amenityID, serviceID },
				null, null, null, null);
		return mCursor;
	}

}
