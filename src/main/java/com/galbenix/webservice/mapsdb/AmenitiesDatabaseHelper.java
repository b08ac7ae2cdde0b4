package com.galbenix.webservice.mapsdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.model.dyncontent.SuperSearchAmenities;
import com.galbenix.webservice.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for querying the amenities database.
 */
public class AmenitiesDatabaseHelper extends DatabaseHelper {
    /**
     * Computed once when the class loads, by putting the last property UUID in place of "?" in the
     * maps file name; a later property change does not alter it.
     */
    public static final String DATABASE_NAME = DatabaseHelper.DATABASE_DIRECTORY + "/"
            + GalbenixStorageImpl.DBType.PROPERTY_MAPS.filename.replace("?", TC2Application.getStorage().getLastPropertyUuid());

    @Override
    public String getDatabaseName() {
        return DATABASE_NAME;
    }

    /**
     * Returns a List of SuperSearchAmenities objects.
     *
     * @param searchText the search string
     * @param limit the maximum number of results; when not positive, the name must match exactly
     *
     * @return a List of SuperSearchAmenities objects, or null if nothing was found
     */
    public List<SuperSearchAmenities> getSuperSearchAmenities(String searchText, int limit) {
        String search;
        List<SuperSearchAmenities> searchItems = null;

        // if the database file doesn't exist, return
        File file = new File(DATABASE_NAME);
        if (!file.exists()) {
            return searchItems;
        }

        // Opens its own connection rather than using getOpenDB, and closes it in the finally
        // below.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DATABASE_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            Cursor cursor = null;

            if(limit >0)
            {
            	// LIMIT rides on the WHERE text; this works only because no GROUP BY, HAVING or
            	// ORDER BY follows it in this query. limit is an int, so only digits are appended.
            	search = "Name LIKE ? LIMIT " + limit ;
            	cursor = db.query("Amenities", null, search, new String[] { "%" + searchText + "%" }, null, null, null);
            }
            else
            {
            	// Without added wildcards the pattern must match the whole name, though % and _
            	// inside searchText still act as wildcards.
            	search = "Name LIKE ?";
            	cursor = db.query("Amenities", null, search, new String[] { String.valueOf(searchText) }, null, null, null);
            }
            		
            try {
                // An empty result leaves searchItems null, not an empty list.
                if (cursor != null && cursor.getCount() > 0) {
                	searchItems = new ArrayList<SuperSearchAmenities>();
                    cursor.moveToFirst();

                    do {
                        int amenityIDIndex = cursor.getColumnIndexOrThrow("AmenityID");
                        int levelIDIndex = cursor.getColumnIndexOrThrow("LevelID");
                        int nameIndex = cursor.getColumnIndexOrThrow("Name");
                        int descriptionIndex = cursor.getColumnIndexOrThrow("Description");
                        int xIndex = cursor.getColumnIndexOrThrow("X");
                        int yIndex = cursor.getColumnIndexOrThrow("Y");

                        SuperSearchAmenities amenity = new SuperSearchAmenities();
                        amenity.setAmenityId(cursor.getString(amenityIDIndex));
                        amenity.setLevelId(cursor.getString(levelIDIndex));
                        amenity.setName(cursor.getString(nameIndex));
                        amenity.setDescription(cursor.getString(descriptionIndex));
                        amenity.setX(cursor.getString(xIndex));
                        amenity.setY(cursor.getString(yIndex));

                        searchItems.add(amenity);
                    } while(cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }

        return searchItems;
    }
}
