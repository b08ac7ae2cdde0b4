package com.galbenix.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import com.galbenix.localdb.PreferencesDBHelper;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.Offer;
import com.galbenix.model.PropertyMap;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.directory.DirectoryWithOffer;
import com.galbenix.ui.maps.XmlParser;
import com.galbenix.utils.AuxDatabaseUtils;
import com.galbenix.utils.StreamUtilities;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores recent properties in the preferences database and reads per-property data from files in
 * the app's private files directory. Per-property file names are templates where "?" is replaced
 * by the property uuid.
 */
public class GalbenixStorageImpl implements GalbenixStorage {

	private static final String LOG_TAG = GalbenixStorageImpl.class
			.getSimpleName();

	private List<String> recentPropertyUuids;

	private Context context;

	@Override
	public void addRecentPropertyUuid(String uuid) {

		// The cache must be loaded before it is changed, so that the list and the RecentProperties
		// table stay in step.
		if (recentPropertyUuids == null) {
			recentPropertyUuids = getRecentPropertyUuids();
		}

		long currentTimeMillis = System.currentTimeMillis();

		PreferencesDBHelper mHelper = new PreferencesDBHelper(context);
		SQLiteDatabase database = mHelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("uuid", uuid);
		values.put("time", currentTimeMillis);

		// The list is ordered oldest first, because it is loaded sorted by "time" ascending. A
		// repeat visit moves the uuid to the end and refreshes its time, so it becomes the newest
		// entry.
		if (recentPropertyUuids.contains(uuid)) {
			recentPropertyUuids.remove(uuid);
			recentPropertyUuids.add(uuid);

			database.update("RecentProperties", values, "`uuid`=?",
					new String[] { uuid });
			Log.d("Storage", "Update recent property (uuid=" + uuid + ", time="
					+ DateFormat.format("yyyy-MM-dd HH:mm:ss", currentTimeMillis) + ")");
		}

		else {
			// Index 0 is the oldest entry. With 11 entries, one is dropped before the insert, so
			// the list stays at 11.
			if (recentPropertyUuids.size() > 10) {
				// удаляем самый старый по дате
				String deleteUuid = recentPropertyUuids.remove(0);
				database.delete("RecentProperties", "uuid=?",
						new String[] { deleteUuid });

				Log.d("Storage", "Delete recent property (uuid=" + uuid
						+ ", time="
						+ DateFormat.format("yyyy-MM-dd HH:mm:ss", currentTimeMillis)
						+ ")");
			}

			database.insert("RecentProperties", null, values);
			Log.d("Storage", "Insert recent property (uuid=" + uuid + ", time="
					+ DateFormat.format("yyyy-MM-dd HH:mm:ss", currentTimeMillis) + ")");

			recentPropertyUuids.add(uuid);
		}

		// The in-memory list was already changed above. If a database call fails, the list and the
		// table can disagree until the cache is reloaded.
		database.close();
	}

	@Override
	public List<String> getRecentPropertyUuids() {

		// Returns the cached list itself, so changes a caller makes to it also change this cache.
		if (recentPropertyUuids != null) {
			return recentPropertyUuids;
		} else {

			PreferencesDBHelper mHelper = new PreferencesDBHelper(context);
			SQLiteDatabase mDatabase = null;
			Cursor cursor = null;

			List<String> result = null;

			try {
				mDatabase = mHelper.getWritableDatabase();
				cursor = mDatabase.query("RecentProperties",
						new String[] { "uuid" }, null, null, null, null, "time");

				// If opening or querying fails before this line, null is cached, and the next call
				// retries the load.
				result = new ArrayList<String>();

				// Rows arrive ordered by time ascending, so the oldest uuid ends up at index 0.
				while (cursor.moveToNext()) {
					String uuid = cursor.getString(0);
					result.add(uuid);
				}

			} catch (Exception ex) {
				Log.e("MobilStorageImpl", ex.getMessage(), ex);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (mDatabase != null) {
					mDatabase.close();
				}
			}

			recentPropertyUuids = result;
			return result;
		}
	}

	// Reads a database or a text file from the application's files directory
	public static Object read(Context context, String filename) {

		Object result = null;

		File file = null;

		// The name always resolves inside the app's private files directory.
		if (null == file || !file.exists() || !file.isFile()) {
			Log.i(LOG_TAG, "File '" + filename + "' not found.");
			file = context.getFileStreamPath(filename);
		}

		// An empty file counts as missing.
		if (null == file || !file.exists() || file.length() == 0) {
			Log.w(LOG_TAG, "File '" + file.getPath() + "' not found.");
			return result;
		}

		boolean isDatabase = false;

		try {
			isDatabase = isDatabase(file);
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		}

		// The file content decides the form, not the name, so the same file name may hold either a
		// database or text.
		if (isDatabase) {
			Log.d(LOG_TAG, "File '" + file.getPath() + "' contains database.");
			try {
				result = SQLiteDatabase.openDatabase(file.getPath(), null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(LOG_TAG, "File '" + file.getPath()
					+ "' contains xml or other text data.");
			try {
				InputStream in = new FileInputStream(file);
				result = StreamUtilities.toString(in);
			} catch (FileNotFoundException e) {
				// Do nothing should never happen because
				// we check the file exists.
			}
		}

		return result;
	}

	@Override
	public boolean existPropertyMaps(String propertyUuid) {
		// For example, the uuid "abc" turns the template "?"-name into the file name for property
		// "abc".
		File file = context.getFileStreamPath(DBType.PROPERTY_MAPS.filename.replace(
				"?", propertyUuid));
		return checkDbFile(file);
	}

	@Override
	public boolean existPropertyDirectory(String propertyUuid) {
		File file = context.getFileStreamPath(DBType.DIRECTORY.filename.replace("?",
				propertyUuid));
		return checkDbFile(file);
	}

	@Override
	public boolean existPropertyMapDirections(String propertyUuid) {
		File file = context
				.getFileStreamPath(DBType.PROPERTY_TURNBYTURN_MAP.filename.replace(
						"?", propertyUuid));
		return checkDbFile(file);
	}

	public boolean existPropertyEvents(String propertyUuid) {
		File file = context.getFileStreamPath(DBType.PROPERTY_EVENTS.filename.replace(
				"?", propertyUuid));
		return checkDbFile(file);
	}

	public boolean existPropertyOffers(String propertyUuid) {
		File file = context.getFileStreamPath(DBType.PROPERTY_OFFERS.filename.replace(
				"?", propertyUuid));
		return checkDbFile(file);
	}

	@Override
	public boolean existFacebookPosts(String propertyUuid) {
		File file = context
				.getFileStreamPath(DBType.FACEBOOK.filename.replace("?", propertyUuid));
		return checkDbFile(file);
	}

	@Override
	public boolean existMovies(String propertyUuid) {
		File file = context
				.getFileStreamPath(DBType.MOVIES.filename.replace("?", propertyUuid));
		return checkDbFile(file);
	}

	public OutputStream getOutputWeather() {
		return getOutputStream(DBType.WEATHER.filename);
	}

	private DirectoryWithOffer getDirectoryWithOffer(Cursor c,
			String propertyUUID) {

		DirectoryWithOffer directoryItemWithOffer = null;

		// Any missing required column, or any failure while reading the row or its offer, makes
		// this return null. Callers then skip the row.
		try {

			int columnPropertyID = c.getColumnIndexOrThrow("PropertyID");
			int columnDirectoryItemID = c
					.getColumnIndexOrThrow("DirectoryItemID");
			int columnName = c.getColumnIndexOrThrow("Name");
			int columnGiftCards = c.getColumnIndexOrThrow("GiftCards");
			int columnLevel = c.getColumnIndexOrThrow("Level");
			int columnPhone = c.getColumnIndexOrThrow("Phone");
			int columnEmail = c.getColumnIndexOrThrow("Email");
			int columnWebsite = c.getColumnIndexOrThrow("Website");
			int columnDescription = c.getColumnIndexOrThrow("Description");
			int columnLocation = c.getColumnIndexOrThrow("Location");
			int columnProducts = c.getColumnIndexOrThrow("Products");
			int columnMapLocationX = c.getColumnIndexOrThrow("MapLocationX");
			int columnMapLocationY = c.getColumnIndexOrThrow("MapLocationY");
			int columnLogo = c.getColumnIndexOrThrow("LOGO");
			int columnStoreFrontUrl = c.getColumnIndexOrThrow("StoreFrontURL");
			int columnEntrance = c.getColumnIndexOrThrow("IsEntrance");
			int columnKeywords = c.getColumnIndexOrThrow("Keywords");
			// These columns are optional. getColumnIndex returns -1 when a column is absent, and
			// the guards below rely on that.
			int columnTableId = c.getColumnIndex("OpenTableID");
			int columnType = c.getColumnIndex("RetailerType");
			int columnAccountId = c.getColumnIndex("GoogleAccountID");
			int columnDynButton = c.getColumnIndex("DynLinkButtonTitle");
			int columnDynPage = c.getColumnIndex("DynLinkPageTitle");
			int sortName = c.getColumnIndex("SortName");
			int displayID = c.getColumnIndex("DisplayID");
			int hasDisplayID = c.getColumnIndex("HasDisplayID");
			int aux1 = c.getColumnIndex("Aux1");
			int aux2 = c.getColumnIndex("Aux2");
			int aux3 = c.getColumnIndex("Aux3");
			int aux4 = c.getColumnIndex("Aux4");
			int aux5 = c.getColumnIndex("Aux5");
			int aux6 = c.getColumnIndex("Aux6");

			int columnZone = c.getColumnIndex("Zone");

			directoryItemWithOffer = new DirectoryWithOffer();
			DirectoryItem directoryItem = new DirectoryItem();

			directoryItem.setPropertyId(c.getString(columnPropertyID));
			directoryItem.setId(c.getString(columnDirectoryItemID));
			directoryItem.setName(c.getString(columnName));
			directoryItem.setGiftCardsCount(c.getInt(columnGiftCards));
			directoryItem.setLevel(c.getString(columnLevel));
			directoryItem.setPhoneNumber(c.getString(columnPhone));
			directoryItem.setEmail(c.getString(columnEmail));
			directoryItem.setWebsite(c.getString(columnWebsite));
			directoryItem.setDescription(c.getString(columnDescription));
			directoryItem.setLocation(c.getString(columnLocation));
			directoryItem.setProducts(c.getString(columnProducts));
			directoryItem.setMapLocationX(c.getInt(columnMapLocationX));
			directoryItem.setMapLocationY(c.getInt(columnMapLocationY));
			directoryItem.setZone(c.getString(columnZone));

			// A null blob leaves any existing logo on the item untouched.
			byte[] logo = c.getBlob(columnLogo);
			if (logo != null) {
				directoryItem.setLogo(logo);
			}

			directoryItem.setStoreFrontUrl(c.getString(columnStoreFrontUrl));
			directoryItem.setEntrance(c.getInt(columnEntrance));

			directoryItem.setKeywords(c.getString(columnKeywords));

			if (columnTableId != -1) {
				directoryItem.setOpenTableId(c.getString(columnTableId));
			}
			if (columnType != -1) {
				directoryItem.setType(c.getString(columnType));
			}
			if (columnAccountId != -1) {
				directoryItem.setAccountId(c.getString(columnAccountId));
			}

			if (columnDynButton != -1) {
				directoryItem.setDynLinkButton(c.getString(columnDynButton));
			}

			if (columnDynPage != -1) {
				directoryItem.setDynLinkPage(c.getString(columnDynPage));
			}

			directoryItem.setSortName(c.getString(sortName));
			directoryItem.setDisplayID(c.getString(displayID));
			directoryItem.setHasDisplayID(c.getInt(hasDisplayID));

			directoryItemWithOffer.setDirectoryItem(directoryItem);

			if (aux1 != -1) {
				directoryItem.setAux1(c.getString(aux1));
			}
			if (aux2 != -1) {
				directoryItem.setAux1(c.getString(aux2));
			}
			if (aux3 != -1) {
				directoryItem.setAux1(c.getString(aux3));
			}
			if (aux4 != -1) {
				directoryItem.setAux1(c.getString(aux4));
			}
			if (aux5 != -1) {
				directoryItem.setAux1(c.getString(aux5));
			}
			if (aux6 != -1) {
				directoryItem.setAux1(c.getString(aux6));
			}

			// This opens and closes the offers database once for every directory row.
			Offer offer = getOfferByRetailerID(propertyUUID,
					directoryItem.getId());
			directoryItemWithOffer.setOffer(offer);

		} catch (Exception e) {
			directoryItemWithOffer = null;
		}

		return directoryItemWithOffer;
	}

	@Override
	public List<DirectoryWithOffer> getDirectoryItemsForCategory(
			String propertyUuid, String categoryName) {
		// Stays null only when the directory database cannot be opened. Otherwise the result is a
		// list, which may be empty.
		List<DirectoryWithOffer> result = null;

		SQLiteDatabase database = getDatabase(DBType.DIRECTORY.filename.replace("?",
				propertyUuid));

		if (database != null) {

			Cursor category;

			List<DirectoryWithOffer> items = new ArrayList<DirectoryWithOffer>();

			// LIKE matches case-insensitively for ASCII, and "%" or "_" in the name act as
			// wildcards. Only the first matching category is used.
			category = database.query("Categories",
					new String[] { "DirectoryItemIDs" }, "Name LIKE ?",
					new String[] { String.valueOf(categoryName) }, null, null, null);

			int directoryItemIDs = category
					.getColumnIndexOrThrow("DirectoryItemIDs");

			try {

				if (category.moveToNext()) {
					String string = category.getString(directoryItemIDs);
					// DirectoryItemIDs is comma-separated. For example, "12, 7,31" yields the
					// lookups "12", "7" and "31" in that order, and the result keeps that order.
					String[] split = string.split(",");

					if (split != null && split.length > 0) {
						for (int i = 0; i < split.length; i++) {
							Cursor c = database.query("DirectoryItems", null,
									"DirectoryItemID = ?",
									new String[] { split[i].trim() },
									null, null, null);
							try {
								if (c.getCount() > 0 && c.moveToFirst()) {
									do {
										DirectoryWithOffer item = getDirectoryWithOffer(
												c, propertyUuid);
										if (item != null)
											items.add(item);
									} while (c.moveToNext());
								}
							} catch (Exception ex) {
								Log.e("MobilStorageImpl", ex.getMessage(), ex);
							} finally {
								if (c != null) {
									c.close();
								}
							}
						}
					}

				}
				result = items;
			} catch (Exception ex) {
				Log.e("MobilStorageImpl", ex.getMessage(), ex);
				// Items read before the failure are still returned.
				result = items;
			} finally {
				if (category != null) {
					category.close();
				}
				// The database is closed before returning, so the returned items must not depend
				// on it.
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}

		return result;
	}

	@Override
	public List<DirectoryWithOffer> getAllFavDirectoryItems(String propertyUuid,
			String[] favDirectoryItemIDs) {

		List<DirectoryWithOffer> result = null;

		SQLiteDatabase database = getDatabase(DBType.DIRECTORY.filename.replace("?",
				propertyUuid));

		// Returns null when the database cannot be opened or no id array is given.
		if (database != null && favDirectoryItemIDs != null) {

			List<DirectoryWithOffer> items = new ArrayList<DirectoryWithOffer>();

			try {
				if (favDirectoryItemIDs != null
						&& favDirectoryItemIDs.length > 0) {
					for (int i = 0; i < favDirectoryItemIDs.length; i++) {
						Cursor c = database.query("DirectoryItems", null,
								"DirectoryItemID = ?",
								new String[] { String.valueOf(
										favDirectoryItemIDs[i]).trim() },
								null, null, null);
						try {
							if (c != null) {
								// Only the first row per id is used. Every returned item is marked
								// as a favourite.
								if (c.moveToNext()) {
									DirectoryWithOffer item = getDirectoryWithOffer(
											c, propertyUuid);
									if (item != null) {
										item.getDirectoryItem().setFavourite(true);
										items.add(item);
									}
								}
							}
						} catch (Exception ex) {
							Log.e("MobilStorageImpl", ex.getMessage(), ex);
						} finally {
							if (c != null) {
								c.close();
							}
						}
					}
				}

				result = items;
			} catch (Exception ex) {
				Log.e("MobilStorageImpl", ex.getMessage(), ex);
				result = items;
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}

		return result;
	}

	/**
	 * The caller owns the database and must close it; this method closes only its cursor. The id
	 * is matched with LIKE, so "%" and "_" act as wildcards. Only the first matching sale is
	 * returned.
	 */
	private Offer getOfferByRetailerID(SQLiteDatabase database, String displayID) {
		if (database != null) {
			Cursor cursorEvents = database.query("Sales", null,
					"RetailerID LIKE ?", new String[] { String.valueOf(displayID) },
					null, null, null);

			try {
				if (cursorEvents.getCount() > 0 && cursorEvents.moveToFirst()) {

					Offer offer = new Offer();

					int saleId = cursorEvents.getColumnIndex("SaleID");
					int retailerID = cursorEvents.getColumnIndex("RetailerID");
					int name = cursorEvents.getColumnIndex("Name");
					int descriprion = cursorEvents
							.getColumnIndex("Description");
					int startdate = cursorEvents.getColumnIndex("StartDate");
					int endDate = cursorEvents.getColumnIndex("EndDate");
					int startTime = cursorEvents.getColumnIndex("StartTime");
					int endTime = cursorEvents.getColumnIndex("EndTime");
					int pdf_link = cursorEvents.getColumnIndex("pdf_link");
					int imageUrl = cursorEvents.getColumnIndex("image_url");
					int termsAndConditions = cursorEvents
							.getColumnIndex("terms_and_conditions");
					int attachment = cursorEvents.getColumnIndex("attachment");
					int retailerName = cursorEvents
							.getColumnIndex("retailer_name");
					int retailerLogoUrl = cursorEvents
							.getColumnIndex("retailer_logo_url");
					int retailerSquareLogoUrl = cursorEvents
							.getColumnIndex("retailer_logo_square_url");

					offer.setAttachment(cursorEvents.getString(attachment));
					offer.setDescription(cursorEvents.getString(descriprion));
					offer.setEnddate(cursorEvents.getString(endDate));
					offer.setEndTime(cursorEvents.getString(endTime));
					offer.setImageUrl(cursorEvents.getString(imageUrl));
					offer.setName(cursorEvents.getString(name));
					offer.setPdfLink(cursorEvents.getString(pdf_link));
					offer.setRetailerID(cursorEvents.getString(retailerID));
					offer.setRetailer_logo_square_url(cursorEvents
							.getString(retailerSquareLogoUrl));
					offer.setRetailerLogoUrl(cursorEvents
							.getString(retailerLogoUrl));
					offer.setRetailer_name(cursorEvents
							.getString(retailerName));
					offer.setSaleId(cursorEvents.getString(saleId));
					offer.setStartDate(cursorEvents.getString(startdate));
					offer.setStartTime(cursorEvents.getString(startTime));
					offer.setTermsAndConditions(cursorEvents
							.getString(termsAndConditions));

					return offer;
				}
			} catch (Exception ex) {
				Log.e("MobilStorageImpl", ex.getMessage(), ex);
			} finally {
				if (cursorEvents != null) {
					cursorEvents.close();
				}
			}
		}
		return null;
	}

	/**
	 * Opens the property's offers database, reads one offer, and always closes the database.
	 * Returns null when there is no match or on any error.
	 */
	public Offer getOfferByRetailerID(String propertyUuid, String displayID) {
		SQLiteDatabase database = getDatabase(DBType.PROPERTY_OFFERS.filename
				.replace("?", propertyUuid));

		Offer result = null;
		try {
			result = getOfferByRetailerID(database, displayID);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
		return result;
	}

	/**
	 * Tries the app's external files directory first. If that is unavailable but storage is
	 * mounted, it uses a "Galbenix" folder on external storage. Otherwise it uses the internal
	 * files directory.
	 */
	public static File getStorageDirectory(Context context) {
		File userFilesDir = context.getExternalFilesDir(null);
		String state = Environment.getExternalStorageState();
		if (userFilesDir == null && Environment.MEDIA_MOUNTED.equals(state)) {
			userFilesDir = new File(Environment.getExternalStorageDirectory(),
					"Galbenix");
			// The result of mkdir is ignored. The existence check below falls back to internal
			// storage if the folder could not be made.
			userFilesDir.mkdir();
		}

		if (userFilesDir == null || !userFilesDir.exists() || !userFilesDir.isDirectory()) {
			userFilesDir = context.getFilesDir();
		}

		return userFilesDir;
	}

	public static PropertyMap getPropertyMap(Context context, String uuid) {

		Log.d(LOG_TAG, "Get map for property with uuid=" + uuid);

		String filename = DBType.PROPERTY_MAPS.filename.replace("?", uuid);

		Object data = read(context, filename);

		PropertyMap result = null;

		// Returns null when the map file is missing, empty, or could not be read.
		if (null == data) {
			result = null;
		} else if (data instanceof SQLiteDatabase) {

			SQLiteDatabase db = (SQLiteDatabase) data;

			PropertyMap propertyMap = AuxDatabaseUtils.getPropertyMap(db, uuid);

			// read() hands over an open database, so it is closed here once the map has been
			// built.
			db.close();

			result = propertyMap;

		} else {

			// A non-database file is treated as XML map text.
			String content = (String) data;
			PropertyMap propertyMap = XmlParser.processPropertyMap(content);
			result = propertyMap;
		}

		return result;
	}
}
