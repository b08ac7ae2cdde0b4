package com.galbenix.client;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.galbenix.TC2Application;
import com.galbenix.lang.AuthenticationDetails;
import com.galbenix.lang.DataType;
import com.galbenix.lang.Graphics;
import com.galbenix.lang.GraphicsImage;
import com.galbenix.lang.Metadata;
import com.galbenix.lang.PropertyGraphics;
import com.galbenix.lang.User;
import com.galbenix.lang.UserDetails;
import com.galbenix.lang.UserGraphics;
import com.galbenix.model.GeneralNews;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.Visitor;
import com.galbenix.model.Weather;
import com.galbenix.model.WebCamera;
import com.galbenix.model.calendars.CalendarType;
import com.galbenix.model.dyncontent.DynamicFrame;
import com.galbenix.model.valet.ValetService;
import com.galbenix.model.valet.Vehicle;
import com.galbenix.utils.ImageUtils;
import com.galbenix.utils.PaddingBitmap;
import com.galbenix.webservice.TC2DBUtils;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Storage backed by SQLite files in the app's private files directory, resolved with
 * getFileStreamPath. Each reader opens its database, reads and closes it before returning, so no
 * connection stays open between calls. Graphics are the exception: they are kept in memory after
 * the first load.
 */
public class GalbenixStorageImpl implements GalbenixStorage {

	private Context context;

	private Graphics defaultGraphics;
	/**
	 * Cached graphics of one property. It is reloaded whenever the last stored property UUID
	 * differs from its own.
	 */
	private PropertyGraphics propertyGraphics;
	/**
	 * Cached user graphics, keyed by user UUID. The color and drawable lookups reuse any cached
	 * instance without checking the UUID.
	 */
	private UserGraphics userGraphics;

	/** Stores the colors as (id, color) pairs */
	private HashMap<Integer, Integer> cachedColors = new HashMap<Integer, Integer>();

	/**
	 * Reads the category names from the directory database of the given
	 * property, ordered by name.
	 *
	 * @param propertyUuid
	 * @return a list of strings that store the names of the categories.
	 */
	@Override
	public List<String> getCategoriesNames(String propertyUuid) {
		List<String> nameList = new ArrayList<String>();
		Cursor c = null;
		// The "?" in the filename template is replaced by the property UUID, so each property has
		// its own directory database.
		String dbName = DBType.DIRECTORY.filename;
		dbName = dbName.replace("?", propertyUuid);
		SQLiteDatabase db = getDatabase(dbName);

		if (db == null) {
			// An unopenable database gives an empty list, never null.
			return nameList;
		}

		try {

			c = db.query("Categories", new String[]{
							"Name"
					}, null, null, null,
					null, "Name");

			int colName = c.getColumnIndexOrThrow("Name");
			while (c.moveToNext()) {
				String name = c.getString(colName);
				nameList.add(name);
			}

		} catch (Exception ex) {
			// On a read error the names collected so far are still returned.
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return nameList;
	}

	/**
	 * Reads the DirectoryItemIDs column of the given category from the
	 * directory database of the given property.
	 *
	 * @param propertyUuid
	 * @param category
	 *
	 * @return the DirectoryItemIDs value of the last matching category, or
	 *         null if there is none.
	 */
	@Override
	public String getCategoryIDSofCategory(String propertyUuid, String category) {
		Cursor c = null;
		String nameList = null;
		String dbName = DBType.DIRECTORY.filename;
		dbName = dbName.replace("?", propertyUuid);
		SQLiteDatabase db = getDatabase(dbName);

		if (db == null) {
			return nameList;
		}

		try {

			c = db.query("Categories", new String[]{
							"DirectoryItemIDs"
					}, "Name=?",
					new String[]{
							category
					}, null, null, null);

			int colName = c.getColumnIndexOrThrow("DirectoryItemIDs");
			// Every matching row overwrites the previous value, so with duplicate names the last
			// row read wins.
			while (c.moveToNext()) {
				nameList = c.getString(colName);
			}

		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}

		return nameList;
	}

	/**
	 * Returns an AuthenticationDetails object, filled with the data from the
	 * authentication details database.
	 * Returns null if the database can't be opened.
	 *
	 * @return AuthenticationDetails or null
	 */
	@Override
	public AuthenticationDetails getAuthenticationDetails() {

		SQLiteDatabase db = getDatabase(DBType.AUTHENTICATION_DETAILS.filename);

		if (db != null) {
			AuthenticationDetails authDetails = new AuthenticationDetails();
			// No try/finally surrounds these reads. If one of them throws, the close below is
			// skipped.
			authDetails.addPages(TC2DBUtils.getFilledDynamicPages(db));
			authDetails.setUser(getUser(db));
			authDetails.setMetadata(TC2DBUtils.getMetadata(db));
			// getPropertyUuid throws if the PropertyUUID column is missing. getUser logs such
			// errors and yields null instead.
			authDetails.setPropertyUuid(getPropertyUuid(db));
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			return authDetails;
		}

		return null;
	}

	/**
	 * Gets a dynamic frame by its UUID, from the details database of the last
	 * property or, if there is none, from the application details database.
	 *
	 * @param frameUuid
	 * @return the frame, or null if it can't be read
	 */
	@Override
	public DynamicFrame getDynamicFrame(String frameUuid) {
		DynamicFrame dynamicFrame = null;
		String propertyUuid = getLastPropertyUuid();
		SQLiteDatabase db = null;

		try {
			// Use the last property's database if there is one
			if (propertyUuid != null) {
				String dbName = DBType.PROPERTY_DETAILS.filename;
				dbName = dbName.replace("?", propertyUuid);
				db = getDatabase(dbName);
			} else {
				db = getDatabase(DBType.APPLICATION_DETAILS.filename);
			}

			if (db == null) {
				// Returning here still runs the finally block, which has nothing to close because
				// db is null.
				return dynamicFrame;
			}

			dynamicFrame = TC2DBUtils.getDynamicFrameByUuid(db, frameUuid);
		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return dynamicFrame;
	}

    /**
     * Checks that the file exists, is a non-empty regular file and is a
     * database file.
     *
     * @param file
     * @return true if the file is a usable database file, else false.
     */
    private boolean checkDbFile(File file) {
        try {
            // The length check runs before isDatabase, so empty files are rejected without reading
            // them.
            if (file.exists() && file.isFile()) {
                if (file.length() != 0 && isDatabase(file)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // An IOException while probing the file counts as "not a database".
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean existPropertyDetails(String propertyUuid) {
        String filename = DBType.PROPERTY_DETAILS.filename;
        filename = filename.replace("?", propertyUuid);
        File file = context.getFileStreamPath(filename);
        return checkDbFile(file);
    }

    @Override
    public boolean existPropertyGraphics(String propertyUuid) {
        String filename = DBType.PROPERTY_GRAPHICS.filename;
        filename = filename.replace("?", propertyUuid);
        File file = context.getFileStreamPath(filename);
        return checkDbFile(file);
    }

    @Override
    public boolean existApplicationDetails() {
        File file = context.getFileStreamPath(DBType.APPLICATION_DETAILS.filename);
        return checkDbFile(file);
    }

    @Override
    public boolean existEula() {
        File file = context.getFileStreamPath(DBType.EULA.filename);
        return checkDbFile(file);
    }

    /** Retrieves the 'PropertyUUID' field from the property table */
    private String getPropertyUuid(SQLiteDatabase db) {
        String propertyUuid = null;
        // Only the first row is read. An empty table gives null.
        Cursor cursor = db.query("property", null, null, null, null, null, null, null);
        int propertyUuidIndex = cursor.getColumnIndexOrThrow("PropertyUUID");
        if (cursor.moveToFirst()) {
            propertyUuid = cursor.getString(propertyUuidIndex);
        }
        if (cursor != null) {
            cursor.close();
        }
        return propertyUuid;
    }

    private User getUser(SQLiteDatabase db) {
        Cursor cursor = null;
        User user = null;
        try {
            cursor = db.query("User", null, null, null, null, null, null, null);
            int idIndex = cursor.getColumnIndexOrThrow("UserID");
            int uuidIndex = cursor.getColumnIndexOrThrow("UserUUID");
            int unitIdIndex = cursor.getColumnIndexOrThrow("UnitID");
            int firstnameIndex = cursor.getColumnIndexOrThrow("FirstName");
            int lastnameIndex = cursor.getColumnIndexOrThrow("LastName");
            int zipcodeIndex = cursor.getColumnIndexOrThrow("ZipCode");
            int address1Index = cursor.getColumnIndexOrThrow("Address1");
            int address2Index = cursor.getColumnIndexOrThrow("Address2");
            int cityIndex = cursor.getColumnIndexOrThrow("City");
            int stateIndex = cursor.getColumnIndexOrThrow("State");
            int phoneNumberIndex = cursor.getColumnIndexOrThrow("Phone");
            int emailIndex = cursor.getColumnIndexOrThrow("Email");
            int hashIndex = cursor.getColumnIndexOrThrow("UserHash");
            // A missing column throws before this point and is logged below. Together with an
            // empty table, that leaves user null.
            if (cursor.moveToFirst()) {
                user = new User();
                user.setId(cursor.getInt(idIndex));
                user.setUuid(cursor.getString(uuidIndex));
                user.setUnitId(cursor.getInt(unitIdIndex));
                user.setFirstname(cursor.getString(firstnameIndex));
                user.setLastname(cursor.getString(lastnameIndex));
                user.setZipcode(cursor.getString(zipcodeIndex));
                user.setAddress1(cursor.getString(address1Index));
                user.setAddress2(cursor.getString(address2Index));
                user.setCity(cursor.getString(cityIndex));
                user.setState(cursor.getString(stateIndex));
                user.setPhoneNumber(cursor.getString(phoneNumberIndex));
                user.setEmail(cursor.getString(emailIndex));
                user.setHash(cursor.getString(hashIndex));
            }
        } catch (Exception ex) {
            Log.e("MobilStorageImpl", ex.getMessage(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

	@Override
	public UserDetails getUserDetails() {
		UserDetails userDetails = null;
		String filename = DBType.USER_DETAILS.filename;
		File file = context.getFileStreamPath(filename);
		if (!checkDbFile(file)) {
			return userDetails;
		}
		SQLiteDatabase db = null;
		try {
			// Opens the file directly rather than through getDatabase, because checkDbFile has
			// already validated this path.
			db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			userDetails = new UserDetails();
			userDetails.setCalendarTypes(getCalendarTypes(db).toArray(new CalendarType[0]));
			userDetails.setCameras(getCameras(db).toArray(new WebCamera[0]));
			userDetails.setNews(getNews(db).toArray(new GeneralNews[0]));
			userDetails.setValetServices(getValetServices(db).toArray(new ValetService[0]));
			userDetails.setValetVehicles(getValetVehicles(db).toArray(new Vehicle[0]));
			userDetails.setVisitorContractors(getVisitorContractors(db).toArray(new Visitor[0]));
			userDetails.setVisitorGuests(getVisitorGuests(db).toArray(new Visitor[0]));
		} catch (SQLiteException e) {
			Log.e("MobilStorageImpl", e.getMessage(), e);
			userDetails = null;
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return userDetails;
	}

	public List<Weather> getWeather() {
		List<Weather> weatherList = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getDatabase(DBType.WEATHER.filename);

			if (db == null) {
				// Returns null when the database is missing, but an empty list when the table has
				// no rows.
				return null;
			}

			weatherList = new ArrayList<Weather>();
			cursor = db.query("weather", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				Weather weather = new Weather();
				// Column indices are looked up again for every row. A missing column throws, is
				// logged, and leaves the rows read so far in the list.
				weather.setDay(cursor.getString(cursor.getColumnIndexOrThrow("Day")));
				weather.setClouds(cursor.getString(cursor.getColumnIndexOrThrow("Clouds")));
				weather.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("Description")));
				weather.setMaximumTemperature(cursor.getString(cursor.getColumnIndexOrThrow("MaxTemp")));
				weather.setMinimumTemperature(cursor.getString(cursor.getColumnIndexOrThrow("MinTemp")));
				weather.setRain(cursor.getString(cursor.getColumnIndexOrThrow("Rain")));
				weather.setSnow(cursor.getString(cursor.getColumnIndexOrThrow("Snow")));
				weather.setSun(cursor.getString(cursor.getColumnIndexOrThrow("Sun")));
				weather.setThunder(cursor.getString(cursor.getColumnIndexOrThrow("Thunder")));
				weatherList.add(weather);
			}
		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return weatherList;
	}

	public UserGraphics getUserGraphics(String userUuid) {
		UserGraphics userGraphics = null;
		// Cache hit only when the cached graphics belong to the same user UUID. A null userUuid
		// would throw here when a cache entry exists.
		if (this.userGraphics != null && this.userGraphics.getUserUuid().equals(userUuid)) {
			userGraphics = this.userGraphics;
		} else {
			String filename = DBType.USER_GRAPHICS.filename;
			File file = context.getFileStreamPath(filename);
			if (!checkDbFile(file)) {
				return null;
			}
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				// The field is replaced before the read completes. After an SQLiteException it
				// keeps this partly filled object, even though null is returned.
				this.userGraphics = new UserGraphics(userUuid);
				this.userGraphics.setImages(TC2DBUtils.getGraphicsImages(db));
				// Get metadata
				cursor = db.query("version", null, null, null, null, null, null, null);
				// Metadata is set only when the version table has a row. Otherwise it stays unset.
				if (cursor.moveToFirst()) {
					String version = cursor.getString(cursor.getColumnIndexOrThrow("Version"));
					Metadata metadata = new Metadata(version, DataType.USER_GRAPHICS);
					this.userGraphics.setMetadata(metadata);
				}
				userGraphics = this.userGraphics;
			} catch (SQLiteException e) {
				Log.e("MobilStorageImpl", e.getMessage(), e);
				userGraphics = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}
		return userGraphics;
	}

	/**
	 * Clears the cached images/drawables. Removes all entries from the image and colors cache.
	 */
	@Override
	public void clearCachedGraphics() {
		// Only the decoded bitmaps and color entries are dropped. The loaded Graphics objects in
		// the fields stay and are reused.
		TC2Application.cachedGraphicsImages.evictAll();
		cachedColors.clear();
	}

	@Override
	public Integer getGraphicsColor(int id) {
		GraphicsImage image;
		TC2Application application = (TC2Application) context.getApplicationContext();

		// Lookup order is property, then user, then default graphics. The first image with a
		// non-null blob wins.
		if (application.isInProperty()) {
			// Gets the last stored property UUID
			String propertyUuid = getLastPropertyUuid();
			if (propertyGraphics == null || !propertyGraphics.getPropertyUuid().equals(propertyUuid)) {
				// A null last property UUID never equals the cached UUID, so this reloads on every
				// call in that case.
				propertyGraphics = getPropertyGraphics(propertyUuid);
			}
			if (propertyGraphics != null) {
				image = propertyGraphics.getImage(id);
				if (image != null && image.getBlob() != null) {
					cachedColors.put(id, image.getArgb());
					return image.getArgb();
				}
			}
		}
		if (application.isAuthenticated()) {
			if (userGraphics == null) {
				// Loads with an empty user UUID. Later calls reuse whatever instance is cached,
				// since the field is no longer null.
				userGraphics = getUserGraphics("");
			}
			if (userGraphics != null) {
				image = userGraphics.getImage(id);
				if (image != null && image.getBlob() != null) {
					cachedColors.put(id, image.getArgb());
					return image.getArgb();
				}
			}
		}
		if (defaultGraphics == null) {
			defaultGraphics = getDefaultGraphics();
		}
		// Relies on getDefaultGraphics returning non-null, which holds only when the default
		// graphics database opened without an SQLiteException.
		image = defaultGraphics.getImage(id);
		if (image != null && image.getBlob() != null) {
			cachedColors.put(id, image.getArgb());
			return image.getArgb();
		}
		return null;
	}

	@Override
	public Drawable getGraphicsDrawable(int id) {
		// Look in the image cache first
		PaddingBitmap paddingBitmap = TC2Application.cachedGraphicsImages.get(String.valueOf(id));
		if (paddingBitmap != null) {
			return ImageUtils.drawableFromBitmap(context.getResources(), paddingBitmap.getBitmap(), paddingBitmap
			    .getPadding(), "");
		}

		TC2Application application = (TC2Application) context.getApplicationContext();
		if (application.isInProperty()) {
			// Gets the last stored property UUID
			String propertyUuid = TC2Application.getStorage().getLastPropertyUuid();
			if (propertyGraphics == null || !propertyGraphics.getPropertyUuid().equals(propertyUuid)) {
				propertyGraphics = TC2Application.getStorage().getPropertyGraphics(propertyUuid);
			}
			if (propertyGraphics != null) {
				GraphicsImage image = propertyGraphics.getImage(id);
				if (image != null && image.getBlob() != null) {
					byte[] byteArray = image.getBlob();
					// If updateImageCache returns null, the lookup falls through to the next
					// graphics source instead of failing.
					paddingBitmap = updateImageCache(id, byteArray);
					if (paddingBitmap != null) {
						return ImageUtils.drawableFromBitmap(context.getResources(), paddingBitmap.getBitmap(), paddingBitmap
								.getPadding(), "");
					}
				}
			}
		}

		if (application.isAuthenticated()) {
			if (userGraphics == null) {
				userGraphics = getUserGraphics("");
			}
			if (userGraphics != null) {
				GraphicsImage image = userGraphics.getImage(id);
				if (image != null && image.getBlob() != null) {
					byte[] byteArray = image.getBlob();
					paddingBitmap = updateImageCache(id, byteArray);
					if (paddingBitmap != null) {
						return ImageUtils.drawableFromBitmap(context.getResources(), paddingBitmap.getBitmap(), paddingBitmap
								.getPadding(), "");
					}
				}
			}
		}

		if (defaultGraphics == null) {
			defaultGraphics = getDefaultGraphics();
		}
		// Unlike getGraphicsColor, a null default graphics is handled here by returning null.
		if (defaultGraphics != null) {
			GraphicsImage image = defaultGraphics.getImage(id);
			if (image != null && image.getBlob() != null) {
				byte[] byteArray = image.getBlob();
				paddingBitmap = updateImageCache(id, byteArray);
				if (paddingBitmap != null) {
					return ImageUtils.drawableFromBitmap(context.getResources(), paddingBitmap.getBitmap(), paddingBitmap
							.getPadding(), "");
				}
			}
		}
		return null;
	}

	/**
	 * Creates the local default graphics file by copying it from the application assets.
	 */
	private void createDefaultGraphicsFromAssets() {
		String fileName = DBType.DEFAULT_GRAPHICS.filename;
		AssetManager assetManager = context.getAssets();
		try {
			// The asset and the local file share the same name from DBType.DEFAULT_GRAPHICS.
			InputStream in = assetManager.open(fileName);
			OutputStream out = getOutputStream(fileName);
			// Transfer bytes from in to out
			byte[] buf = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns -1 at end of stream.
			while ((len = in.read(buf, 0, buf.length)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			// A failed copy can leave a partial file. A later call recopies it only if that file
			// is still empty.
			e.printStackTrace();
		}
	}

	/**
	 * Returns true if the default graphics file exists and is not empty.
	 */
	private boolean isDefaultGraphicsExists() {
		String filename = DBType.DEFAULT_GRAPHICS.filename;
		File file = context.getFileStreamPath(filename);
		// A zero-length file counts as missing, so an interrupted empty copy is replaced on the
		// next call.
		boolean exists = file.exists() && file.length() > 0;
		return exists;
	}

	public Graphics getDefaultGraphics() {
		// The file check runs before the cache check, so a deleted file is recopied even when the
		// graphics are already in memory.
		if (!isDefaultGraphicsExists()) {
			createDefaultGraphicsFromAssets();
		}
		if (defaultGraphics != null) {
			return defaultGraphics;
		}
		String filename = DBType.DEFAULT_GRAPHICS.filename;
		File file = context.getFileStreamPath(filename);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// The field is assigned before the images are read. After an SQLiteException, a later
			// call returns this partly filled object instead of reopening the file.
			defaultGraphics = new Graphics();
			defaultGraphics.setImages(TC2DBUtils.getGraphicsImages(db));
			// Get metadata
			cursor = db.query("version", null, null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				String version = cursor.getString(cursor.getColumnIndexOrThrow("Version"));
				Metadata metadata = new Metadata(version, DataType.DEFAULT_GRAPHICS);
				defaultGraphics.setMetadata(metadata);
			}
			return defaultGraphics;
		} catch (SQLiteException e) {
			Log.e("MobilStorageImpl", e.getMessage(), e);
			// The finally block still runs after this return, closing the database and cursor.
			return null;
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
