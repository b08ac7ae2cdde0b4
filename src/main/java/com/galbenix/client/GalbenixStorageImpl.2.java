package com.galbenix.client;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.directory.AirportDirectory;
import com.galbenix.model.directory.AirportDirectoryItem;
import com.galbenix.model.directory.Category;
import com.galbenix.model.directory.Directory;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.dyncontent.DynamicButtonFrameTarget;
import com.galbenix.model.dyncontent.DynamicGallery;
import com.galbenix.model.dyncontent.PropertyList;
import com.galbenix.webservice.TC2DBUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * GalbenixStorage backed by SQLite files named by DBType. Each public method opens its own
 * database handle, reads from it, and closes it before returning.
 */
public class GalbenixStorageImpl implements GalbenixStorage {

	private Context context;

	/**
	 * Returns null when the application database cannot be opened.
	 */
	public DynamicGallery getDynamicGallery(String id) {
		SQLiteDatabase db = getDatabase(DBType.APPLICATION_DETAILS.filename);
		DynamicGallery gal = null;
		if(db != null) {
			gal = TC2DBUtils.getDynamicGallery(db, id);
			db.close();
		}
		return gal;
	}

	protected List<Category> getCategories(SQLiteDatabase db, String propertyId) {
		List<Category> list = new ArrayList<Category>();
		Cursor c = null;
		try {
			c = db.query("Categories", null, null, null, null, null, null);
			
			// Either missing column throws before any row is read, and the empty list is returned.
			int colName = c.getColumnIndexOrThrow("Name");
			int colDirectoryIds = c.getColumnIndexOrThrow("DirectoryItemIDs");
			while (c.moveToNext()) {
				Category cat = new Category();
				cat.setName(c.getString(colName));
				// Ids are stored comma-separated: "12,40" gives ["12", "40"]. A NULL column throws
				// here, and the catch below then returns the categories read so far.
				String[] itemIds = c.getString(colDirectoryIds).split(",");
				cat.addDirectoryItemIds(itemIds);
				list.add(cat); 
			}
		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return list;
	}

	@Override
	public String getLastUserUuid() {
		// Returns null until a "useruuid" value has been stored in the default preferences.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String uuid = settings.getString("useruuid", null);
		return uuid;
	}
	
	@Override
	public List<DynamicButtonFrameTarget> getButtonFrameTarget(String buttonId) {
		List<DynamicButtonFrameTarget> list = null;
		String lastUuid = getLastPropertyUuid();
		SQLiteDatabase db = null;

		try {
			if (lastUuid != null) {
				// Property database file names hold a "?" that is replaced by the property uuid.
				// When no property uuid is stored, the application database is read instead.
				db = getDatabase(DBType.PROPERTY_DETAILS.filename.replace("?", lastUuid));
			}
			else {
				db = getDatabase(DBType.APPLICATION_DETAILS.filename);
			}
			
			if (db == null) {
				// The finally block still runs here, but db is null, so nothing is closed.
				return null;
			}
		
			list = TC2DBUtils.getButtonFrameTargetsByUuid(db, buttonId);
			
		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		// Null when the lookup threw.
		return list;
	}

	@Override
	public Directory getDirectory(String propertyUuid) {
		SQLiteDatabase db = getDatabase(DBType.DIRECTORY.filename.replace("?", propertyUuid));
		
		// The Directory is always returned non-null. When the database cannot be opened, or
		// reading fails, its fields stay unset or hold only what was read before the failure.
		Directory dir = new Directory();
		try {
			if(db != null) {
				
				// Categories and items are both read from the same open handle, and only then does
				// finally close it.
				dir.setCategories(getCategories(db, propertyUuid));
				
				dir.setDirectoryItems(getAllDirectoryItems(db, propertyUuid));
				dir.setPropertyUuid(propertyUuid);
	
			}
		} catch(Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			// The isOpen check keeps close from running twice on a handle that is already closed.
			if(db != null && db.isOpen())
				db.close();
		}
		
		return dir;
	}

	@Override
	public AirportDirectory getAirportDirectory(String propertyUuid) {
		SQLiteDatabase db = getDatabase(DBType.DIRECTORY.filename.replace("?", propertyUuid));
		
		AirportDirectory dir = new AirportDirectory();
		try {
			if(db != null) {
				
				// Same sequence as getDirectory, but the items are mapped as AirportDirectoryItem.
				dir.setCategories(getCategories(db, propertyUuid));
				dir.setDirectoryItems(getAllAirportDirectoryItems(db, propertyUuid));
				dir.setPropertyUuid(propertyUuid);	
			}
		} catch(Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if(db != null && db.isOpen())
				db.close();
		}
		
		return dir;
	}

	
	private List<DirectoryItem> getAllDirectoryItems(SQLiteDatabase db, String propertyId) {
		List<DirectoryItem> list = null;
		Cursor c = null;
		try {
			// Items are ordered by Name. On any failure the list stays null and the cursor is
			// still closed.
			c = db.query("DirectoryItems", null, null, null, null, null, "Name");
				list = getDirectoryItems(c);
		}catch(Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		}finally {
			if (c != null)
				c.close();
		}

		return list;
	}
	
	private List<AirportDirectoryItem> getAllAirportDirectoryItems(SQLiteDatabase db, String propertyId) {
		List<AirportDirectoryItem> list = null;
		Cursor c = null;
		try {
			// Ordered by Name. Returns null when the query or mapping throws.
			c = db.query("DirectoryItems", null, null, null, null, null, "Name");
				list = getAirportDirectoryItems(c);
		}catch(Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		}finally {
			if (c != null)
				c.close();
		}

		return list;
	}

	@Override
	public List<DirectoryItem> getDirectoryByDisplayId(String propertyId, String displayId) {
		SQLiteDatabase db = getDatabase(DBType.DIRECTORY.filename.replace("?", propertyId));
        if (db != null) {
            try {
                // The display id is bound as the LIKE pattern, so any % or _ it contains acts as a
                // wildcard rather than a literal character.
                Cursor c = db.query("DirectoryItems", null, "DirectoryItemID LIKE ?", new String[] { displayId }, null, null, null);
                // The item list is fully built before the finally block runs, so closing the
                // database afterwards does not cut the read short.
                return getDirectoryItems(c);
            } catch (Exception ex) {
                Log.e("MobilStorageImpl", ex.getMessage(), ex);
            } finally {
            	if(db != null && db.isOpen())
    				db.close();
            }
        }
    	else {
			if(db != null && db.isOpen())
				db.close();
		}
		
		// Reached when no database could be opened or when the query or row mapping threw.
		return null;
	}
	
	/**
	 * Maps every row of a DirectoryItems cursor to a DirectoryItem. Required columns use
	 * getColumnIndexOrThrow, so a missing one throws IllegalArgumentException to the caller.
	 * Optional columns use getColumnIndex, which gives -1 when absent. A null cursor yields null,
	 * not an empty list. The cursor is left open for the caller to close.
	 */
	protected List<DirectoryItem> getDirectoryItems(Cursor c) {
		List<DirectoryItem> list = null;
		if ( c != null ){
			
					list = new ArrayList<DirectoryItem>();
					int colPropertyID = c.getColumnIndexOrThrow("PropertyID");
					int colDirectoryItemID = c.getColumnIndexOrThrow("DirectoryItemID");
					int colName = c.getColumnIndexOrThrow("Name");
					int colGiftCards = c.getColumnIndexOrThrow("GiftCards");
					int colLevel = c.getColumnIndexOrThrow("Level");
					int colPhone = c.getColumnIndexOrThrow("Phone");
					int colEmail = c.getColumnIndexOrThrow("Email");
					int colWebsite = c.getColumnIndexOrThrow("Website");
					int colDescription = c.getColumnIndexOrThrow("Description");
					int colLocation = c.getColumnIndexOrThrow("Location");
					int colProducts = c.getColumnIndexOrThrow("Products");
					int colMapLocationX = c.getColumnIndexOrThrow("MapLocationX");
					int colMapLocationY = c.getColumnIndexOrThrow("MapLocationY");
					int colLogo = c.getColumnIndexOrThrow("LOGO");
					int colStoreFrontUrl = c.getColumnIndexOrThrow("StoreFrontURL");
					int colIsEntrance = c.getColumnIndexOrThrow("IsEntrance");
					int colKeywords = c.getColumnIndexOrThrow("Keywords");
					int colOpenTable = c.getColumnIndex("OpenTableID");
					int colType = c.getColumnIndex("RetailerType");
					int colGoogleAccountID = c.getColumnIndex("GoogleAccountID");
					int colDynLinkButton = c.getColumnIndex("DynLinkButtonTitle");
					int colDynLinkPage = c.getColumnIndex("DynLinkPageTitle");
					int colSortName = c.getColumnIndex("SortName");
					int colDisplayID = c.getColumnIndex("DisplayID");
					int colHasDisplayID = c.getColumnIndex("HasDisplayID");
					int colZone = c.getColumnIndex("Zone");

					while (c.moveToNext()) {
						DirectoryItem i = new DirectoryItem();
						String val = c.getString(colPropertyID);
						i.setPropertyId(val);
						val = c.getString(colDirectoryItemID);
						i.setId(val);
						val = c.getString(colName);
						i.setName(val);
						int ival = c.getInt(colGiftCards);
						i.setGiftCardsCount(ival);
						i.setLevel(c.getString(colLevel));
						i.setPhoneNumber(c.getString(colPhone));
						i.setEmail(c.getString(colEmail));
						i.setWebsite(c.getString(colWebsite));
						val = c.getString(colDescription);
						i.setDescription(val);
						i.setLocation(c.getString(colLocation));
						val = c.getString(colProducts);
						i.setProducts(val);
						ival=c.getInt(colMapLocationX);
						i.setMapLocationX(ival);
						ival=c.getInt(colMapLocationY);
						i.setMapLocationY(ival);

						i.setZone(c.getString(colZone));

						// The logo is set only when the blob is present, so a NULL LOGO leaves the
						// item's own default.
						byte[] imageData = c.getBlob(colLogo);
						if (imageData != null) {
							i.setLogo(imageData);
						}
						val= c.getString(colStoreFrontUrl);
						i.setStoreFrontUrl(val);
						ival=c.getInt(colIsEntrance);
						i.setEntrance(ival);
						val=c.getString(colKeywords);
						i.setKeywords(val);
	
						// These columns may be missing from the table
						if (colOpenTable != -1)
							i.setOpenTableId(c.getString(colOpenTable));					

						if (colType != -1)
							i.setType(c.getString(colType));			
						
						if (colGoogleAccountID != -1)
							i.setAccountId(c.getString(colGoogleAccountID));
						
						if (colDynLinkButton != -1)
							i.setDynLinkButton(c.getString(colDynLinkButton));
						
						if (colDynLinkPage != -1)
							i.setDynLinkPage(c.getString(colDynLinkPage));
						
						i.setSortName(c.getString(colSortName));
						
						if (colDisplayID != -1)
							i.setDisplayID(c.getString(colDisplayID));
				
						if (colHasDisplayID != -1)
							i.setHasDisplayID(c.getInt(colHasDisplayID));
				
						list.add(i);
					}
				
		}
		
		return list;
	}

	
	/**
	 * Same mapping as getDirectoryItems(Cursor), except that Zone is split into a list of zone ids
	 * instead of being stored as one string.
	 */
	protected List<AirportDirectoryItem> getAirportDirectoryItems(Cursor c) {
		List<AirportDirectoryItem> list = null;
		if ( c != null ){
			
					list = new ArrayList<AirportDirectoryItem>();
					int colPropertyID = c.getColumnIndexOrThrow("PropertyID");
					int colDirectoryItemID = c.getColumnIndexOrThrow("DirectoryItemID");
					int colName = c.getColumnIndexOrThrow("Name");
					int colGiftCards = c.getColumnIndexOrThrow("GiftCards");
					int colLevel = c.getColumnIndexOrThrow("Level");
					int colPhone = c.getColumnIndexOrThrow("Phone");
					int colEmail = c.getColumnIndexOrThrow("Email");
					int colWebsite = c.getColumnIndexOrThrow("Website");
					int colDescription = c.getColumnIndexOrThrow("Description");
					int colLocation = c.getColumnIndexOrThrow("Location");
					int colProducts = c.getColumnIndexOrThrow("Products");
					int colMapLocationX = c.getColumnIndexOrThrow("MapLocationX");
					int colMapLocationY = c.getColumnIndexOrThrow("MapLocationY");
					int colLogo = c.getColumnIndexOrThrow("LOGO");
					int colStoreFrontUrl = c.getColumnIndexOrThrow("StoreFrontURL");
					int colIsEntrance = c.getColumnIndexOrThrow("IsEntrance");
					int colKeywords = c.getColumnIndexOrThrow("Keywords");
					int colOpenTable = c.getColumnIndex("OpenTableID");
					int colType = c.getColumnIndex("RetailerType");
					int colGoogleAccountID = c.getColumnIndex("GoogleAccountID");
					int colDynLinkButton = c.getColumnIndex("DynLinkButtonTitle");
					int colDynLinkPage = c.getColumnIndex("DynLinkPageTitle");
					int colZone = c.getColumnIndex("Zone");
					int colSortName = c.getColumnIndex("SortName");
					int colDisplayID = c.getColumnIndex("DisplayID");
					int colHasDisplayID = c.getColumnIndex("HasDisplayID");

					while (c.moveToNext()) {
						AirportDirectoryItem i = new AirportDirectoryItem();
						String val = c.getString(colPropertyID);
						i.setPropertyId(val);
						val = c.getString(colDirectoryItemID);
						i.setId(val);
						val = c.getString(colName);
						i.setName(val);
						int ival = c.getInt(colGiftCards);
						i.setGiftCardsCount(ival);
						i.setLevel(c.getString(colLevel));
						i.setPhoneNumber(c.getString(colPhone));
						i.setEmail(c.getString(colEmail));
						i.setWebsite(c.getString(colWebsite));
						val = c.getString(colDescription);
						i.setDescription(val);
						i.setLocation(c.getString(colLocation));
						val = c.getString(colProducts);
						i.setProducts(val);
						ival=c.getInt(colMapLocationX);
						i.setMapLocationX(ival);
						ival=c.getInt(colMapLocationY);
						i.setMapLocationY(ival);
						byte[] imageData = c.getBlob(colLogo);
						if (imageData != null) {
							i.setLogo(imageData);
						}
						val= c.getString(colStoreFrontUrl);
						i.setStoreFrontUrl(val);
						ival=c.getInt(colIsEntrance);
						i.setEntrance(ival);
						val=c.getString(colKeywords);
						i.setKeywords(val);
	
						// These columns may be missing from the table
						if (colOpenTable != -1)
							i.setOpenTableId(c.getString(colOpenTable));					

						if (colType != -1)
							i.setType(c.getString(colType));			
						
						if (colGoogleAccountID != -1)
							i.setAccountId(c.getString(colGoogleAccountID));
						
						if (colDynLinkButton != -1)
							i.setDynLinkButton(c.getString(colDynLinkButton));
						
						if (colDynLinkPage != -1)
							i.setDynLinkPage(c.getString(colDynLinkPage));
						
						i.setSortName(c.getString(colSortName));
						
						if (colDisplayID != -1)
							i.setDisplayId(c.getString(colDisplayID));
						
						if (colHasDisplayID != -1)
							i.setHasDisplayId(c.getInt(colHasDisplayID));
						
						// A missing Zone column leaves the zone list untouched.
						if (colZone != -1) {
							String zoneIds = c.getString(colZone);
							// For example, "3,7" gives ["3", "7"]. String.split drops trailing
							// empty pieces, so "3,7," gives the same array.
							String[] zoneArray = zoneIds.split(",");
							i.addZoneList(zoneArray);
						}
	
						list.add(i);
					}
				
		}
		
		return list;
	}
		
	/**
	 * Unlike getAllDirectoryItems, this applies no sort order and skips SortName, DisplayID and
	 * HasDisplayID. The list is created before the query, so a failure part way through returns
	 * the rows mapped so far.
	 */
	protected List<DirectoryItem> getDirectoryItems(SQLiteDatabase db, String propertyId) {
		List<DirectoryItem> list = null;
		Cursor c = null;
		try {
			list = new ArrayList<DirectoryItem>();
			c = db.query("DirectoryItems", null, null, null, null, null, null);
			int colPropertyID = c.getColumnIndexOrThrow("PropertyID");
			int colDirectoryItemID = c.getColumnIndexOrThrow("DirectoryItemID");
			int colName = c.getColumnIndexOrThrow("Name");
			int colGiftCards = c.getColumnIndexOrThrow("GiftCards");
			int colLevel = c.getColumnIndexOrThrow("Level");
			int colPhone = c.getColumnIndexOrThrow("Phone");
			int colEmail = c.getColumnIndexOrThrow("Email");
			int colWebsite = c.getColumnIndexOrThrow("Website");
			int colDescription = c.getColumnIndexOrThrow("Description");
			int colLocation = c.getColumnIndexOrThrow("Location");
			int colProducts = c.getColumnIndexOrThrow("Products");
			int colMapLocationX = c.getColumnIndexOrThrow("MapLocationX");
			int colMapLocationY = c.getColumnIndexOrThrow("MapLocationY");
			int colLogo = c.getColumnIndexOrThrow("LOGO");
			int colStoreFrontUrl = c.getColumnIndexOrThrow("StoreFrontURL");
			int colIsEntrance = c.getColumnIndexOrThrow("IsEntrance");
			int colKeywords = c.getColumnIndexOrThrow("Keywords");
			int colOpenTable = c.getColumnIndex("OpenTableID");
			int colType = c.getColumnIndex("RetailerType");
			int colGoogleAccountID = c.getColumnIndex("GoogleAccountID");
			int colDynLinkButton = c.getColumnIndex("DynLinkButtonTitle");
			int colDynLinkPage = c.getColumnIndex("DynLinkPageTitle");
			int colZone = c.getColumnIndex("Zone");
			while (c.moveToNext()) {
				DirectoryItem i = new DirectoryItem();
				String val = c.getString(colPropertyID);
				i.setPropertyId(val);
				val = c.getString(colDirectoryItemID);
				i.setId(val);
				val = c.getString(colName);
				i.setName(val);
				int ival = c.getInt(colGiftCards);
				i.setGiftCardsCount(ival);
				i.setLevel(c.getString(colLevel));
				i.setPhoneNumber(c.getString(colPhone));
				i.setEmail(c.getString(colEmail));
				i.setWebsite(c.getString(colWebsite));
				val = c.getString(colDescription);
				i.setDescription(val);
				i.setLocation(c.getString(colLocation));
				val = c.getString(colProducts);
				i.setProducts(val);
				ival=c.getInt(colMapLocationX);
				i.setMapLocationX(ival);
				ival=c.getInt(colMapLocationY);
				i.setMapLocationY(ival);
				i.setZone(c.getString(colZone));
				byte[] imageData = c.getBlob(colLogo);
				if (imageData != null) {
					i.setLogo(imageData);
				}
				val= c.getString(colStoreFrontUrl);
				i.setStoreFrontUrl(val);
				ival=c.getInt(colIsEntrance);
				i.setEntrance(ival);
				val=c.getString(colKeywords);
				i.setKeywords(val);

				// These columns may be missing from the table
				if (colOpenTable != -1)
					i.setOpenTableId(c.getString(colOpenTable));					

				if (colType != -1)
					i.setType(c.getString(colType));			
				
				if (colGoogleAccountID != -1)
					i.setAccountId(c.getString(colGoogleAccountID));
				
				if (colDynLinkButton != -1)
					i.setDynLinkButton(c.getString(colDynLinkButton));
				
				if (colDynLinkPage != -1)
					i.setDynLinkPage(c.getString(colDynLinkPage));
				
				list.add(i);
			}
		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return list;
	}

	@Override
	public PropertyList getPropertyList() {
		SQLiteDatabase db = getDatabase(DBType.APPLICATION_DETAILS.filename);
		
		PropertyList ps = null;
		if(db != null) {
			ps = TC2DBUtils.getPropertyList(db);
			db.close();
		}
		return ps;
	}

}
