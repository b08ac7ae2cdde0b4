package com.galbenix.client;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.galbenix.delivery.model.Steps;
import com.galbenix.delivery.model.Zone;
import com.galbenix.model.Event;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.maps.Retailer;
import com.galbenix.model.salesandevets.Sales;
import com.galbenix.model.salesandevets.SalesItem;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GalbenixStorageImpl implements GalbenixStorage {

	private static final String LOG_TAG = GalbenixStorageImpl.class.getSimpleName();

	/**
	 * Returns the first retailer in the given zone, or null when the map database for uuid is
	 * missing, has no row, or the query fails. The database is always closed afterwards.
	 */
	public static Retailer getRetailer(Context context, String uuid, String zoneID) {
		Retailer retailer = null;
		Cursor c = null;
		// The filename holds a "?" that is replaced by the property UUID, giving one database file
		// per property.
		SQLiteDatabase db = getDatabaseStatic(context,
				GalbenixStorageImpl.DBType.PROPERTY_TURNBYTURN_MAP.filename.replace("?", uuid));

		if (db != null && db.isOpen()) {
			try {

				c = db.query("Retailers", null, "ZoneID = ?", new String[] { zoneID }, null, null, null);

				int columnHasID = c.getColumnIndex("ID");
				int columnHasLevel = c.getColumnIndex("Level");
				int columnHasName = c.getColumnIndex("Name");
				int columnHasXpos = c.getColumnIndex("X");
				int columnHasYpos = c.getColumnIndex("Y");
				int columnHasZoneID = c.getColumnIndex("ZoneID");
				while (c.moveToNext()) {
					retailer = new Retailer();
					retailer.setId(c.getString(columnHasID));
					retailer.setLevel(c.getString(columnHasLevel));
					retailer.setName(c.getString(columnHasName));
					retailer.setX(c.getInt(columnHasXpos));
					retailer.setY(c.getInt(columnHasYpos));
					retailer.setZoneID(c.getString(columnHasZoneID));
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(LOG_TAG, "### Most likely a ZonID mismatch between Retailers and Zones tables.");
			} finally {
				if (c != null) {
					c.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		if (retailer != null) {
			Log.d(LOG_TAG, "### Returning retailer: \"" + retailer.getName() + "\" for ZoneID: " + retailer.getZoneID());
		}
		return retailer;
	}

	@Override
	public Retailer getRetailerByretailerID(String propertyUuid, String retailerID) {

		Retailer retailer = null;
		Cursor c = null;
		SQLiteDatabase db = getDatabase(GalbenixStorageImpl.DBType.PROPERTY_TURNBYTURN_MAP.filename.replace("?",
				propertyUuid));

		if (db != null && db.isOpen()) {
			try {
				// LIKE treats retailerID as a pattern, so % and _ in it act as wildcards, and
				// SQLite compares ASCII letters without regard to case.
				c = db.query("Retailers", null, "ID LIKE ?", new String[] { retailerID }, null, null, null);
				int columnHasID = c.getColumnIndex("ID");
				int columnHasLevel = c.getColumnIndex("Level");
				int columnHasName = c.getColumnIndex("Name");
				int columnHasXpos = c.getColumnIndex("X");
				int columnHasYpos = c.getColumnIndex("Y");
				int columnHasZoneID = c.getColumnIndex("ZoneID");
				// Only the first matching row is used. Null is returned when nothing matches or
				// the query fails.
				while (c.moveToNext()) {
					retailer = new Retailer();
					retailer.setId(c.getString(columnHasID));
					retailer.setLevel(c.getString(columnHasLevel));
					retailer.setName(c.getString(columnHasName));
					retailer.setX(c.getInt(columnHasXpos));
					retailer.setY(c.getInt(columnHasYpos));
					retailer.setZoneID(c.getString(columnHasZoneID));
					break;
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
		return retailer;
	}

	@Override
	public String getzoneId(DirectoryItem mSelectedDirectoryItem, String mPropertyUuid) {
		Cursor c = null;
		String zoneID = null;
		SQLiteDatabase db = getDatabase(GalbenixStorageImpl.DBType.PROPERTY_TURNBYTURN_MAP.filename.replace("?",
				mPropertyUuid));

		if (db != null && db.isOpen()) {
			try {
				// getId() is called inside the try, so a failure there is logged and null is
				// returned.
				c = db.query("Retailers", new String[] { "ZoneID" },
						"ID=?", new String[] { mSelectedDirectoryItem.getId() }, null, null, null);
				int columnHasDisplayId = c.getColumnIndex("ZoneID");
				while (c.moveToNext()) {
					zoneID = c.getString(columnHasDisplayId);
					break;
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
		return zoneID;
	}

	@Override
	public String getRouteId(String startZoneID, String EndZoneID, String propertyUuid) {
		Cursor c = null;
		String RouteID = null;
		SQLiteDatabase db = getDatabase(GalbenixStorageImpl.DBType.PROPERTY_TURNBYTURN_MAP.filename.replace("?",
				propertyUuid));

		if (db != null && db.isOpen()) {
			try {
				// Only the first route from the start zone to the end zone is returned.
				c = db.query("Routes", new String[] { "RouteID" },
						"StartZone=? and EndZone=?", new String[] {
								startZoneID, EndZoneID }, null, null, null);
				int columnHasDisplayId = c.getColumnIndex("RouteID");
				while (c.moveToNext()) {
					RouteID = c.getString(columnHasDisplayId);
					break;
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
		return RouteID;
	}

	@Override
	public List<Steps> getTurnByTurnInformation(String routeID, String propertyUuid) {

		Cursor c = null;
		// Never null: it comes back empty when the database is missing or the query fails. Steps
		// keep the cursor's row order.
		ArrayList<Steps> listOfSteps = new ArrayList<Steps>();
		SQLiteDatabase db = getDatabase(GalbenixStorageImpl.DBType.PROPERTY_TURNBYTURN_MAP.filename.replace("?",
				propertyUuid));

		if (db != null && db.isOpen()) {
			try {
				c = db.query(
						"RouteSteps",
						new String[] { "DisplayText", "Step",
								"ZoneID", "Zoom" }, "RouteID=?",
						new String[] { routeID }, null, null, null);
				int columnhasDisplaytext = c.getColumnIndex("DisplayText");
				int columnhasstep = c.getColumnIndex("Step");
				int columnhaszoneid = c.getColumnIndex("ZoneID");
				int columnhaszoom = c.getColumnIndex("Zoom");
				while (c.moveToNext()) {
					Steps step = new Steps();
					step.setStep(c.getInt(columnhasstep));
					step.setZoneID(c.getString(columnhaszoneid));
					step.setDisplayText(c.getString(columnhasDisplaytext));
					step.setZoom(c.getString(columnhaszoom));
					// Opens the same property file again for each step to look up its zone.
					Zone zone = getZoneInformation(c.getString(columnhaszoneid), propertyUuid);
					step.setZone(zone);
					listOfSteps.add(step);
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
		return listOfSteps;
	}

	public Zone getZoneInformation(String zoneID, String propertyUuid) {

		Cursor c = null;
		Zone zone = null;
		Hashtable<String, Zone> listOfZones = new Hashtable<String, Zone>();
		SQLiteDatabase db = getDatabase(GalbenixStorageImpl.DBType.PROPERTY_TURNBYTURN_MAP.filename.replace("?",
				propertyUuid));

		if (db != null && db.isOpen()) {
			try {
				c = db.query("Zones", new String[] { "X", "Y",
						"ZoneLevel", "ZoneID" }, "ZoneID=?",
						new String[] { zoneID }, null, null, null);
				int columnhasxpos = c.getColumnIndex("X");
				int columnhasypos = c.getColumnIndex("Y");
				int columnhaszonelevel = c.getColumnIndex("ZoneLevel");
				int columnhaszoneid = c.getColumnIndex("ZoneID");
				// The Zone is created before the loop, so a zoneID with no row returns an empty
				// Zone, not null. Null comes back only if the database is missing or the query
				// throws.
				zone = new Zone();
				while (c.moveToNext()) {
					String zoneid = c.getString(columnhaszoneid);
					// With several rows for one zoneID, the same Zone is overwritten and the last
					// row wins.
					zone.setZoneID(zoneid);
					zone.setXposition(c.getDouble(columnhasxpos));
					zone.setYposition(c.getDouble(columnhasypos));
					zone.setZoneLevel(c.getString(columnhaszonelevel));
					listOfZones.put(zoneid, zone);
				}
			} catch (Exception e) {
				Log.e("MobilStorageImpl", e.getMessage(), e);
			} finally {
				if (c != null) {
					c.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}
		return zone;
	}

	public OutputStream getPropertyTurnByTurnMapStream(String propertyUuid2) {
		return getOutputStream(DBType.PROPERTY_TURNBYTURN_MAP.filename.replace("?", propertyUuid2));
	}

	public OutputStream getPropertyOffersStream(String propertyUuid2) {
		return getOutputStream(DBType.PROPERTY_OFFERS.filename.replace("?", propertyUuid2));
	}

	@Override
	public Sales getSales(String propertyUuid) {
		Sales sales = new Sales();
		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			db = getDatabase(DBType.PROPERTY_SALES.filename.replace("?", propertyUuid));

			if (db != null) {

				c = db.query("sales", null, null, null, null, null, null);
				if(c != null){
					sales = getSalesItems(c, sales);
				}
			}
		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if(c != null){
				c.close();
			}

		}

		// The second query uses the same db, which stays open after the sales query and is closed
		// only in the finally block below. The metadata is still read if the sales query fails.
		c = null;

		try {
			// The UUID is set even when the database could not be opened, so callers always get a
			// non-null Sales.
			sales.setPropertyUuid(propertyUuid);

			if (db != null) {
				c = db.query("metadata", null, null, null, null, null, null);
				if(c != null){
					int columnVersion = c.getColumnIndex("Version");
					int columnUpdateTypeVersion = c.getColumnIndex("UpdateType");
					// If metadata has several rows, the last row's Version and UpdateType win.
					while (c.moveToNext()) {
						sales.setVersion(c.getInt(columnVersion));
						sales.setUpdateType(c.getInt(columnUpdateTypeVersion));
					}
				}
			}
		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return sales;
	}


	public Sales getFeaturedSales (String propertyUuid){
		Sales sales = new Sales();
		Cursor c = null;
		SQLiteDatabase db = getDatabase(DBType.PROPERTY_SALES.filename.replace("?", propertyUuid));

		if (db != null) {
			// terms_and_conditions is compared as the text 'true', not as a boolean.
			c = db.query("sales",null, "terms_and_conditions = 'true'", null, null, null, null);
			sales = getSalesItems(c,sales);

			if (sales != null ) {
				if(c != null){
					c.close();
				}
				db.close();
			}

			sales.setPropertyUuid(propertyUuid);

			// With no featured items, falls back to all sales. getSales opens the file again and
			// builds a fresh Sales.
			if(sales==null || sales.getItems().size() == 0){
				sales = getSales(propertyUuid);
			}
		}
		return sales;
	}



	@Override
	public String[] getSalesCategoryNames(String directoryID, String propertyUuid) {
		String[] cats = null;
		Cursor c = null;
		SQLiteDatabase db = getDatabase(DBType.DIRECTORY.filename.replace("?", propertyUuid));

		// The pattern matches category rows whose DirectoryItemIDs list holds directoryID followed
		// by a comma.
		c = db.query("Categories", null, "DirectoryItemIDs like ?", new String[] { "%" + directoryID + ",%" },
				null, null, null);

		if (c != null && c.getCount()>0) {
			int columnName = c.getColumnIndexOrThrow("Name");
			// The array is sized from getCount, and getPosition runs from 0 to count minus 1, so
			// each name fills its own slot. Returns null when nothing matches.
			cats = new String[c.getCount()];
			while (c.moveToNext()) {
				cats[c.getPosition()] = c.getString(columnName);
			}
			c.close();
		}
		return cats;
	}

	/**
	 * Returns the sales for a category: reads the directory item IDs of the category, then looks up the sales
	 * of each of these IDs.
	 */
	@Override
	public Sales getSalesForCategory(String propertyuuid, String offerCategory) {
		// Returns null when the directory database cannot be opened, otherwise a Sales object,
		// which may be empty. The property UUID is not set on it.
		SQLiteDatabase db = getDatabase(DBType.DIRECTORY.filename.replace("?", propertyuuid));

		Sales sales = null;
		Cursor c = null;

		if (db != null) {
			sales = new Sales();
			// Only the first category row is used, ordered by Name, and the Name pattern is
			// matched with LIKE.
			Cursor c1 = db.query("Categories",new String[] {"DirectoryItemIDs"}, "Name LIKE ?", new String[] { offerCategory }, null,
					null, "Name");

			int columnDirectoryItemIds = c1.getColumnIndexOrThrow("DirectoryItemIDs");


			try {
				if (c1.moveToNext()) {
					// The IDs are stored comma-separated and may have spaces after the commas. For
					// example, "3, 4" splits into "3" and " 4", and the trim at the query turns "
					// 4" into "4".
					String[] directoryItemIds = c1.getString(columnDirectoryItemIds).split(",");
					if (directoryItemIds != null && directoryItemIds.length > 0) {
						// The directory database is closed here and db is reopened on the sales
						// file, so the finally block closes the sales database instead.
						db.close();
						db = getDatabase(DBType.PROPERTY_SALES.filename.replace("?", propertyuuid));
						for (int i = 0; i < directoryItemIds.length; i++) {
							// Each ID gets its own query, and every match is added to one shared
							// Sales. An ID that fails only loses its own rows.
							c = db.query("sales", null, "RetailerID = ?", new String[] { directoryItemIds[i].trim() }, null, null, null);
							if (c != null) {
								try {
									if (c.getCount() > 0) {
										sales = getSalesItems(c, sales);
									}
								} catch (Exception ex) {
									Log.e("MobilStorageImpl", ex.getMessage(), ex);
								} finally {
									if (c != null) c.close();
								}

							}
						}
					}
				}
			} catch (Exception ex) {
				Log.e("MobilStorageImpl", ex.getMessage(), ex);
			} finally {
				if (c1 != null) c1.close();
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return sales;
	}

	@Override
	public Sales getFavSales(String uuid, String[] favIDs) {
		Sales sales = new Sales();
		SQLiteDatabase db = getDatabase(DBType.PROPERTY_SALES.filename.replace("?", uuid));
		Cursor c = null;
		if (db != null && favIDs != null) {
			for (int i = 0; i < favIDs.length; i++) {
				// Runs one query per favourite ID and collects every match into one Sales. A null
				// favIDs gives an empty Sales without a UUID.
				c = db.query("sales", null, "SaleID = ?", new String[] { favIDs[i] }, null, null, null);
				if (c != null) {
					try {
						if (c.getCount() > 0) {
							sales = getSalesItems(c, sales);
						}
					} catch (Exception ex) {
						Log.e("MobilStorageImpl", ex.getMessage(), ex);
					} finally {
						if (c != null) c.close();
					}
				}
			}
			sales.setPropertyUuid(uuid);
			db.close();
		}

		return sales;
	}

	@Override
	public List<Event> getFavEvents(String propertyUuid, String[] favIDs) {
		ArrayList<Event> events = new ArrayList<Event>();
		SQLiteDatabase db = getDatabase(DBType.PROPERTY_EVENTS.filename.replace("?", propertyUuid));
		Cursor c = null;
		if (db != null && favIDs != null) {
			for (int i = 0; i < favIDs.length; i++) {
				c = db.query("events", null, "EventID = ?", new String[] { favIDs[i] }, null, null, null);
				if (c != null) {
					try {
						// At most one event is added per ID.
						if (c.moveToNext()) {
							events.add(getEventList(c).get(0));
						}
					} catch (Exception ex) {
						Log.e("MobilStorageImpl", ex.getMessage(), ex);
					} finally {
						if (c != null) c.close();
					}
				}
			}
			db.close();
		}

		return events;
	}

	/**
	 * Appends one SalesItem per remaining row to the given Sales and returns that same object.
	 * Reading starts from the cursor's current position, so callers pass a cursor that has not
	 * been moved yet.
	 */
	private Sales getSalesItems(Cursor c, Sales sales) {
		int columnSaleId = c.getColumnIndex("SaleID");
		int columnRetailerId = c.getColumnIndex("RetailerID");
		int columnName = c.getColumnIndex("Name");
		int columnDescription = c.getColumnIndex("Description");
		int columnStartDate = c.getColumnIndex("StartDate");
		int columnEndDate = c.getColumnIndex("EndDate");
		int columnStartTime = c.getColumnIndex("StartTime");
		int columnEndTime = c.getColumnIndex("EndTime");
		int indexRetailerLogoUrl = c.getColumnIndex("retailer_logo_url");
		int indexRetailerLogoSquareUrl = c.getColumnIndex("retailer_logo_square_url");
		int indexImageUrl = c.getColumnIndex("image_url");

		SalesItem currentSalesItem;

		//create sale items
		while (c.moveToNext()) {

			 // The square logo URL goes in before the regular logo URL, and two empty strings fill
			 // the next two slots. Keep this order if the SalesItem constructor changes.
			 currentSalesItem = new SalesItem(c.getString(columnSaleId), c.getString(columnRetailerId),
					c.getString(columnName), c.getString(columnDescription), c.getString(columnStartDate),
					c.getString(columnEndDate), c.getString(columnStartTime), c.getString(columnEndTime),
					c.getString(indexRetailerLogoSquareUrl),c.getString(indexRetailerLogoUrl),"","",c.getString(indexImageUrl));

			sales.addSaleItem(currentSalesItem);
		}
		return sales;
	}

}
