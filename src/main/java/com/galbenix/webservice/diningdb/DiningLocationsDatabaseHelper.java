/*
 * Reads a three-level location hierarchy: all areas, the cities of one area, and the neighborhoods
 * of one area and city, each sorted by its name column. Ids read at one level select the next, and
 * every cursor is returned open for the caller to close.
 */
package com.galbenix.webservice.diningdb;

import android.database.Cursor;

import com.galbenix.webservice.DatabaseHelper;

public class DiningLocationsDatabaseHelper extends DatabaseHelper {

	@Override
	public String getDatabaseName() {
		return "DiningLocationsDB";
	}

	public Cursor getAreas() {

		Cursor areasCursor = getOpenDB().query("Areas", null, null, null, null, null, "areaname",
				null);

		return areasCursor;

	}

	public Cursor getCities(int areaID) {

		Cursor citiesCursor = getOpenDB().query("Cities", null, "areaid=?",
				new String[] { Integer.toString(areaID) }, null, null, "cityname", null);

		return citiesCursor;

	}

	public Cursor getNeighborhoods(int areaID, int cityID) {

		Cursor neighboorhoodsCursor = getOpenDB().query(
				"Neighborhoods",
				null,
				"areaid=? AND cityid=?",
				new String[] { Integer.toString(areaID), Integer.toString(cityID) }, null, null,
				"neighborhood_name", null);

		return neighboorhoodsCursor;

	}

}
