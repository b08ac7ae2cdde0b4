package com.galbenix.client;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;
import com.galbenix.model.ApplicationDetails;
import com.galbenix.model.Event;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.Offer;
import com.galbenix.model.PropertyMap;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.model.flighttracker.Flight;
import com.galbenix.model.parking.Terminal;
import com.galbenix.webservice.TC2DBUtils;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads feature data from separate SQLite files, one per DBType. Each method gets its own database
 * handle from getDatabase.
 */
public class GalbenixStorageImpl implements GalbenixStorage {

    private Context context;
    private Flight flight;

    public enum DBType {
        PREFERENCES("Preferences.sqlite"),
        APPLICATION_DETAILS("ApplicationDetails.sqlite"),
        /**
         * A "?" in a filename is replaced with the app UUID before opening, so each app gets its
         * own file: "Directory_?.sqlite" with uuid "a1" opens "Directory_a1.sqlite". Names without
         * "?" are one shared file, and replace() leaves them unchanged.
         */
        DIRECTORY("Directory_?.sqlite"),
        PROPERTY_SALES("PropertySales_?.sqlite"),
        PROPERTY_DETAILS("PropertyDetails_?.sqlite"),
        PROPERTY_GRAPHICS("PropertyGraphics_?.sqlite"),
        PROPERTY_MAPS("PropertyMaps_?.sqlite"),
        PROPERTY_MOVIES("PropertyMovies_?.sqlite"),
        DYNAMIC_LIST("DynamicList_?.sqlite"),
        WEATHER("Weather.sqlite"),
        PROPERTY_EVENTS("PropertyEvents_?.sqlite"),
        PROPERTY_OFFERS("PropertyOffers_?.sqlite"),
        MOVIES("Movies.sqlite"),
        FACEBOOK("Facebook_?.sqlite"),
        TWITTER("Twitter_?.sqlite"),
        INSTAGRAM("Instagram_?.sqlite"),
        FOURSQUARE("Foursquare_?.sqlite"),
        EULA("Eula.sqlite"),
        PROPERTY_TURNBYTURN_MAP("TurnMap_?.sqlite"),
        AUTHENTICATION_DETAILS("AuthenticationDetails.sqlite"),
        USER_DETAILS("UserDetails.sqlite"),
        USER_GRAPHICS("UserGraphics.sqlite"),
        DEFAULT_GRAPHICS("DefaultGraphics.sqlite"),
        GOOGLE_PRODUCTS("GoolgeProducts.sqlite"),
        SUPER_SEARCH("SuperSearch_Products_?.sqlite"),
        JOB_DETAILS("GenericDB_?.sqlite"),
        SHOPPING_LIST("ShoppingList_?.sqlite"),
        FLIGHT_ALERT_DATA("FlightAlertData.sqlite"),
        PARKING_MAP_DATA("ParkingMapData.sqlite"),
        PROCESS_FLIGHT_ALERT_DATA("ProcessFlightAlertData.sqlite"),
        FLIGHT_TRACKER_DATA("FlightTrackerData.sqlite"),
        FLIGHT_MAP_POINTS("FlightMapPoints.sqlite"),
        PARKING_AVAILABILITY("ParkingAvailability.sqlite");

        public final String filename;

        DBType(String filename) {
            this.filename = filename;
        }
    }

    @Override
    public ArrayList<DirectoryItem> getDirectoryNameByRetailrID(ArrayList<Offer> offer,String appUuid) {
        SQLiteDatabase db = getDatabase(DBType.DIRECTORY.filename.replace("?", appUuid));
        ArrayList<DirectoryItem> directoryItems = new ArrayList<DirectoryItem>();
        if (db!=null){
        // One query per offer. Offers whose retailer ID has no DirectoryItems row are skipped, so
        // the result can be shorter than offer and its indexes need not line up with it.
        for(int i = 0; i< offer.size(); i++) {
            Cursor c = db.query("DirectoryItems", null, "DirectoryItemID = ?", new String[]{String.valueOf(offer.get(i).getRetailerID())}, null, null, null);
            try {
                // Only the first matching row is used, even if several rows share the ID.
                if (c.getCount() > 0 && c.moveToFirst()) {
                    int indexDirectoryName = c.getColumnIndex("Name");
                    int indexDirectoryID = c.getColumnIndex("DirectoryItemID");
                        DirectoryItem di = new DirectoryItem();
                        di.setName(c.getString(indexDirectoryName));
                        di.setId(c.getString(indexDirectoryID));
                        directoryItems.add(di);
                    }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }
        return directoryItems;
    }

    @Override
    public ArrayList<Event> getDistinctStartDates(String appUuid) {
        ArrayList<Event> distinctStartDateEvents = new ArrayList<Event>();
        SQLiteDatabase db = getDatabase(DBType.PROPERTY_EVENTS.filename.replace("?", appUuid));
        Cursor c = null;
        if (db != null ) {
            // DISTINCT applies to the (StartDate, EndDate) pair, so one start date yields several
            // Events when its end dates differ. Rows come back with the latest StartDate first.
            String query = "SELECT DISTINCT StartDate, EndDate FROM Events ORDER BY StartDate DESC";
            c = db.rawQuery(query, null);
            try {
                // getCount() > 0 guards moveToFirst, so an empty Events table gives an empty list
                // rather than null.
                if (c.getCount() > 0 && c.moveToFirst()) {
                    int indexStartDate   = c.getColumnIndex("StartDate");
                    int indexEndDate     = c.getColumnIndex("EndDate");
                    do {
                        Event event  = new Event();
                        event.setStartDate(c.getString(indexStartDate));
                        event.setEndDate(c.getString(indexEndDate));
                        if(event!=null) {
                            distinctStartDateEvents.add(event);
                        }
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return distinctStartDateEvents;
    }
	
	@Override
	public List<String> getDistinctDirectoryIDs(String appUuid) {
		SQLiteDatabase db = getDatabase(DBType.DIRECTORY.filename.replace("?", appUuid));
        List<String> directoryItemIds = new ArrayList<String>();
        Cursor c = null;
		if (db != null ) {
			try {
				// Returns an empty list, never null, when the database is missing or the table is
				// empty.
				String query = "SELECT DISTINCT DirectoryItemID FROM DirectoryItems";
				c = db.rawQuery(query, null);
				if (c.getCount() > 0 && c.moveToFirst()) {
					int indexStartDate   = c.getColumnIndex("DirectoryItemID");
					do {
						directoryItemIds.add(c.getString(indexStartDate));
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
                if (db != null && db.isOpen()) {
                    db.close();
                }
			}
		}
		
		return directoryItemIds;
	}

	@Override
	public DirectoryItem getDirectoryByDirectoryId(String appUuid, String directoryId) {
		SQLiteDatabase db = getDatabase(DBType.DIRECTORY.filename.replace("?", appUuid));
        List<DirectoryItem> directory = null;
        Cursor c = null;
        if (db != null) {

            try {
                c = db.query("DirectoryItems", null, "DirectoryItemID=?", new String[]{String.valueOf(directoryId)}, null, null, null);
                directory = getDirectoryItems(c);
                // When no row matches, get(0) throws. The catch below logs it and the method
                // returns null, so callers must handle null for an unknown id.
                return directory.get(0);

            } catch (Exception ex) {
                Log.e("MobilStorageImpl", ex.getMessage(), ex);
            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
                if (c != null) {
                    c.close();
                }
            }
        }


		return null;
	}
	
	@Override
    public void setUuidForLanguage(String appUuid) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // The key text must match exactly wherever this value is read back. commit() writes
        // synchronously, so the value is on disk when this returns.
        editor.putString("uuid for language", appUuid);
        editor.commit();

    }
    public OutputStream  getFlightAlertDataStream() {
        return getOutputStream(DBType.FLIGHT_ALERT_DATA.filename);
    }

    /**
     * Writes the same file as getProcessFlightAlertDataStream.
     */
    public OutputStream getParseFlightAlertDataStream() {
        return getOutputStream(DBType.PROCESS_FLIGHT_ALERT_DATA.filename);
    }

    public OutputStream getParkingMapDataStream() {
        return getOutputStream(DBType.PARKING_MAP_DATA.filename);
    }
    public OutputStream getFlightTrackerDataStream() {
        return getOutputStream(DBType.FLIGHT_TRACKER_DATA.filename);
    }

    public OutputStream getFlightMapPointsStream(){

        return getOutputStream(DBType.FLIGHT_MAP_POINTS.filename);
    }

    public OutputStream getProcessFlightAlertDataStream() {
        return getOutputStream(DBType.PROCESS_FLIGHT_ALERT_DATA.filename);
    }

    public OutputStream getParkingAvailabilityStream() {
        return getOutputStream(DBType.PARKING_AVAILABILITY.filename);
    }

    /**
     * Returns true whenever the flight tracker file could be opened. It returns false only when
     * getDatabase gives null.
     */
    public boolean getFlightTrackerData() {

        SQLiteDatabase database = getDatabase(DBType.FLIGHT_TRACKER_DATA.filename);
        if (database != null) {
            List<DynamicPage> pageItems = TC2DBUtils.getFilledDynamicPages(database);
            ApplicationDetails appDetails = new ApplicationDetails(pageItems);
            appDetails.setMetadata(TC2DBUtils.getMetadata(database));

            appDetails.setLocationDistanceInMeters(getGPSLocationDistance(database));

            database.close();
            return true;
        }
        return false;
    }

    @Override
    public List<com.galbenix.model.parking.Lot> getParkingAvailabilityForTerminal(int terminal_id){
        SQLiteDatabase database = getDatabase(DBType.PARKING_AVAILABILITY.filename);
        List<com.galbenix.model.parking.Lot> lots = null;
        if(database != null && database.isOpen()) {
            Cursor cursor = null;
            try {
                lots = new ArrayList<com.galbenix.model.parking.Lot>();
                // Returns null when the database is missing or any step fails, including a missing
                // column from getColumnIndexOrThrow. It returns an empty list when the terminal
                // simply has no lots, so callers can tell "no data" from "no lots".
                cursor = database.query("Lots", null, "TerminalID=?", new String[]{Integer.toString(terminal_id)}, null, null, null);
                int lot_idColumn = cursor.getColumnIndexOrThrow("LotId");
                int terminal_IdColumn = cursor.getColumnIndexOrThrow("TerminalID");
                int statusColumn = cursor.getColumnIndexOrThrow("Status");
                int current_capacityColumn = cursor.getColumnIndexOrThrow("CurrentCapacity");
                int critical_capacityColumn = cursor.getColumnIndexOrThrow("CriticalCapacity");
                int full_capacityColumn = cursor.getColumnIndexOrThrow("FullCapacity");
                int date_updatedColumn = cursor.getColumnIndexOrThrow("DateUpdated");
                int car_countColumn = cursor.getColumnIndexOrThrow("CarCount");
                int max_carsColumn = cursor.getColumnIndexOrThrow("MaxCars");
                int rateColumn = cursor.getColumnIndexOrThrow("Rate");
                int rate_stringColumn = cursor.getColumnIndexOrThrow("RateString");
                while (cursor.moveToNext()) {
                    com.galbenix.model.parking.Lot lot = new com.galbenix.model.parking.Lot();
                    lot.setLotID(cursor.getString(lot_idColumn));
                    lot.setTerminalId(cursor.getInt(terminal_IdColumn));
                    lot.setStatus(cursor.getString(statusColumn));
                    lot.setCurrentCapacity(cursor.getInt(current_capacityColumn));
                    lot.setCriticalCapacity(cursor.getInt(critical_capacityColumn));
                    lot.setFullCapacity(cursor.getInt(full_capacityColumn));
                    lot.setDateUpdated(cursor.getString(date_updatedColumn));
                    lot.setCarCount(cursor.getInt(car_countColumn));
                    lot.setMaxCars(cursor.getInt(max_carsColumn));
                    lot.setRate(cursor.getFloat(rateColumn));
                    lot.setRateString(cursor.getString(rate_stringColumn));

                    lots.add(lot);
                }
            } catch (Exception e) {
                e.printStackTrace();
                lots = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
        }
        return lots;
    }

    public com.galbenix.model.flighttracker.Flight showOrHideAlert() {

        SQLiteDatabase database = getDatabase(DBType.FLIGHT_ALERT_DATA.filename);
        com.galbenix.model.flighttracker.Flight flight = null;
        if(database != null && database.isOpen()) {
            Cursor cursor = null;
            try {
                flight = new com.galbenix.model.flighttracker.Flight();
                // Only the FlightNumber of the first stored row is copied into the result. The
                // result is null when the table is empty, the file is missing or the query fails.
                // The flight field of this class is not touched.
                cursor = database.query("tblflight_alerts", null, null, null, null, null, null, null);
                int columnIndexForFlightNumbers = cursor.getColumnIndexOrThrow("FlightNumber");
                if (cursor == null)
                    return null;

                // no stored alert means there is nothing to show
                if (cursor.moveToNext())
                    flight.setFlightNumber(cursor.getString(columnIndexForFlightNumbers));
                else
                    flight = null;
            } catch (Exception e) {
                e.printStackTrace();
                flight = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
        }
        return flight;
    }

    @Override
    public List<Terminal> getAllTerminals(){

        SQLiteDatabase database = getDatabase(DBType.PARKING_AVAILABILITY.filename);
        List<Terminal> terminals = null;
        if(database != null && database.isOpen()) {
            Cursor cursor = null;
            try {
                terminals= new ArrayList<Terminal>();
                // Returns null on a missing database or any failure, and an empty list when the
                // Terminals table has no rows.
                cursor = database.query("Terminals", null, null, null, null, null, null);
                int terminal_IdColumn = cursor.getColumnIndexOrThrow("TerminalID");
                int nameColumn =  cursor.getColumnIndexOrThrow("TerminalName");

                while (cursor.moveToNext()) {
                    com.galbenix.model.parking.Terminal terminal = new com.galbenix.model.parking.Terminal();;
                    terminal.setId(cursor.getInt(terminal_IdColumn));
                    terminal.setName(cursor.getString(nameColumn));
                    terminals.add(terminal);
                }
            } catch (Exception e) {
                e.printStackTrace();
                terminals = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
        }
        return terminals;
    }

	@Override
    public List<String> getDistinctDirectoryItemNames(String appUuid) {
        List<String> directoryItemNames = null;
        SQLiteDatabase db = getDatabase(DBType.DIRECTORY.filename.replace("?", appUuid));

        if (db != null && db.isOpen()) {
            Cursor c = null;
            try {
                directoryItemNames = new ArrayList<String>();
                // The first argument true makes this SELECT DISTINCT, so each name appears once,
                // sorted by Name.
                c = db.query(true, "DirectoryItems", new String[] { "Name" }, null, null, null, null, "Name", null);
                int columnName = c.getColumnIndexOrThrow("Name");

                while (c.moveToNext()) {
                    directoryItemNames.add(c.getString(columnName));
                }
                c.close();

            } catch (Exception e) {
                e.printStackTrace();
                directoryItemNames = null;
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
        return directoryItemNames;
	}

    @Override
    public boolean checkForFileAvailability(String filePath) {
        boolean doesFileExists = true;
        try {
            // openFileInput looks only in the app's private files directory, so filePath must be a
            // bare file name. A name containing a path separator makes it throw
            // IllegalArgumentException, which is not caught here.
            context.openFileInput(filePath) ;
        } catch (FileNotFoundException e){
            doesFileExists = false;
        }
        return  doesFileExists;
    }

    @Override
	public List<DirectoryItem> getDirectoryItemsByTerminalWithSortedOrder(String pageId, String appUuid) {
		List<DirectoryItem> directoryItems = null;
        SQLiteDatabase db = getDatabase(DBType.DIRECTORY.filename.replace("?", appUuid));
        if (db != null && db.isOpen()) {
            Cursor c = null;
            try {
                // SQLite column names are case-insensitive, so ordering by "name" is the same as
                // ordering by "Name" in getDirectoryItemsByTerminal. The result is null when the
                // database cannot be opened or reading fails.
                c = db.query("DirectoryItems", null, "Level=?", new String[] {pageId}, null, null, "name");
                directoryItems = getDirectoryItems(c);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
        return directoryItems;
	}

    @Override
    public List<DirectoryItem> getDirectoryItemsByTerminalWithSortedOrderAndFilter(String pageId, String appUuid, String strToSearh) {
        List<DirectoryItem> directoryItems = null;
        SQLiteDatabase db = getDatabase(DBType.DIRECTORY.filename.replace("?", appUuid));
        if (db != null && db.isOpen()) {
            Cursor c = null;
            try {
                c = db.query("DirectoryItems", null, "Level=?" +
									"AND Name LIKE ?", new String[]{pageId, "%%%" +  strToSearh + "%%"}, null, null, "Name");
                directoryItems = getDirectoryItems(c);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
        return directoryItems;
    }

	@Override
	public List<DirectoryItem> getDirectoryItemsByTerminal(String pageId, String appUuid) {
		List<DirectoryItem> directoryItems = null;
        SQLiteDatabase db = getDatabase(DBType.DIRECTORY.filename.replace("?", appUuid));
        if (db != null && db.isOpen()) {
            Cursor c = null;
            try {
                // Matches items by their Level column against pageId. The result is null when the
                // database is missing or reading fails.
                c = db.query("DirectoryItems", null, "Level=?", new String[] {pageId}, null, null, "Name");
                directoryItems = getDirectoryItems(c);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
        return directoryItems;
	}

    @Override
    public PropertyMap getPropertyMap(String appUuid) {
        PropertyMap propertyMap = null;
        SQLiteDatabase db = getDatabase(DBType.PROPERTY_MAPS.filename.replace("?", appUuid));
        if (db != null) {
            propertyMap = new PropertyMap();

            // Unlike the other readers, query errors are not caught here and propagate to the
            // caller. Empty Map and Levels tables still produce a non-null PropertyMap with no
            // layers or levels.
            Cursor c = db.query("Map", null, null, null, null, null, null);
            if (c.moveToFirst()) {
                int indexLayerName = c.getColumnIndexOrThrow("LayerName");
                int indexLevel = c.getColumnIndexOrThrow("LevelID");
                int indexPdf = c.getColumnIndexOrThrow("PDF");
                int indexType = c.getColumnIndexOrThrow("Type");
                do {
                    String layerName = c.getString(indexLayerName);
                    String level = c.getString(indexLevel);
                    // The PDF column is read as a raw blob and passed on unchanged for each layer.
                    byte[] bytesImage = c.getBlob(indexPdf);
                    String type = c.getString(indexType);

                    propertyMap.addMapLayer(layerName, level, bytesImage, type);
                    Log.d("DATABASE_UTIL", "Name layer: " + layerName + " level: " + level);
                } while (c.moveToNext());
            }
            c.close();

            // Levels rows are added by LevelID so they can be matched to the LevelID stored on
            // each map layer above.
            c = db.query("Levels", null, null, null, null, null, null);
            if (c.moveToFirst()) {
                int indexLevelName = c.getColumnIndexOrThrow("DisplayName");
                int indexLevelId = c.getColumnIndexOrThrow("LevelID");
                do {
                    String levelName = c.getString(indexLevelName);
                    String levelID = c.getString(indexLevelId);
                    propertyMap.addLevel(levelID, levelName);

                } while (c.moveToNext());
                c.close();
            }
            db.close();
        }

        return propertyMap;
    }

    public void setFlight(Flight flight) {
        this.flight = flight;
    }

    public Flight getFlight() {
        return flight;
    }
}
