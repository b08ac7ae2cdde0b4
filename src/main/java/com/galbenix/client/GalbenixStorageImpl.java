package com.galbenix.client;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galbenix.TC2Application;
import com.galbenix.lang.Graphics;
import com.galbenix.lang.PropertyGraphics;
import com.galbenix.lang.UserGraphics;
import com.galbenix.model.ApplicationDetails;
import com.galbenix.model.FacebookPosts;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.PreCaching;
import com.galbenix.model.PropertyDetails;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.model.flighttracker.Flight;
import com.galbenix.model.movies.Movie;
import com.galbenix.model.movies.MovieTheater;
import com.galbenix.model.movies.MovingPictureShow;
import com.galbenix.model.movies.ShowTimeEx;
import com.galbenix.model.movies.ShowTimeList;
import com.galbenix.utils.HtmlUtils;
import com.galbenix.webservice.TC2DBUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalbenixStorageImpl implements GalbenixStorage {

	public static final String EXTERNAL_DIRECTORY_NAME = "Galbenix";

	public static final String APPUUID_FOR_LANGUAGE = "uuid for language";

	private static final String TAG = "GalbenixStorageImpl";

	// last code version
	private static final String LAST_CODE_VERSION = "codeVersion";

	// selected language of application
	private static final String APPLICATION_LANGUAGE = "applicationLanguage";

	private static final String LOG_TAG = GalbenixStorageImpl.class.getSimpleName();

	private static final String PASSWORD_STATUS = "passwordStatus";

	private HashMap<Integer, Integer> cachedColors = new HashMap<Integer, Integer>();

	private Context context;

	private Graphics defaultGraphics;

	private PropertyGraphics propertyGraphics;

	private UserGraphics userGraphics;

	private List<String> recentPropertyUuids;

	private Flight flight;

	/**
	 * These three static fields are written by getPropertyDetails and describe the last property
	 * database it read.
	 */
	public static boolean isDynamicTable = false;

	public static List<DynamicPage> tablePages = null;

	public static List<DynamicPage> nonTablePages = null;

	public GalbenixStorageImpl(Context context) {
		this.context = context;
	}

	@Override
	public boolean existSalesDatabase(String propertyUuid) {
		// The "?" in the file name template is replaced by the property uuid.
		File file = context.getFileStreamPath(DBType.PROPERTY_SALES.filename.replace("?", propertyUuid));
		return checkDbFile(file);
	}

	// a file counts as a database when its header begins with "SQLite"
	private static boolean isDatabase(File file) throws IOException {
		InputStream inStream = new FileInputStream(file);
		// Only the start of the buffer is compared, so a file shorter than 512 bytes still passes
		// if its header matches.
		byte[] bytes = new byte[512];
		inStream.read(bytes);
		inStream.close();
		return new String(bytes).startsWith("SQLite");
	}

	@Override
	public int getLastCodeVersiont() {

		SharedPreferences pref = context.getSharedPreferences(TC2Application.APP_DIRECTORY_NAME,
				Context.MODE_PRIVATE);

		// -1 means no version has been stored yet.
		int version = pref.getInt(LAST_CODE_VERSION, -1);

		return version;

	}

	@Override
	public void setNewCodeVersion(int newVersion) {

		SharedPreferences pref = context.getSharedPreferences(TC2Application.APP_DIRECTORY_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(LAST_CODE_VERSION, newVersion);
		// commit writes synchronously, so the new value is on disk before this returns.
		editor.commit();

	}

	@Override
	public String getLanguage() {

		SharedPreferences pref = context.getSharedPreferences(TC2Application.APP_DIRECTORY_NAME,
				Context.MODE_PRIVATE);

		// Empty when no language has been stored.
		String language = pref.getString(APPLICATION_LANGUAGE, "");

		return language;

	}

	@Override
	public void setLanguage(String language) {
		SharedPreferences pref = context.getSharedPreferences(TC2Application.APP_DIRECTORY_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(APPLICATION_LANGUAGE, language);
		editor.commit();

	}

	@Override
	public boolean isPasswordSaved() {
		// default value false means that no password is saved
		boolean isPasswordSaved = context.getSharedPreferences(TC2Application.APP_DIRECTORY_NAME,
				Context.MODE_PRIVATE).getBoolean(PASSWORD_STATUS, false);
		return isPasswordSaved;
	}

	@Override
	public void setPasswordSaved(boolean passwordStatus) {
		SharedPreferences pref = context.getSharedPreferences(TC2Application.APP_DIRECTORY_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PASSWORD_STATUS, passwordStatus);
		editor.commit();
	}

	/**
	 * Clears preferences, then the plain files of both app directories, then the image disk cache.
	 * Subdirectories and their contents are kept.
	 */
	@Override
	public void deleteAllData() {
		// shared preferences
		SharedPreferences prefs = context.getSharedPreferences(TC2Application.APP_DIRECTORY_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
		// on files
		File storageDirectory = context.getFilesDir();
		clearDir(storageDirectory);

		TC2Application app = (TC2Application) context.getApplicationContext();

		storageDirectory = app.getApplicationDirectory();
		clearDir(storageDirectory);

		// cached images
		ImageLoader.getInstance().clearDiskCache();
	}

	// deletes the plain files directly inside dir
	private void clearDir(File dir) {
		if (dir != null && dir.exists() && dir.isDirectory()) {
			File[] allFile = dir.listFiles();
			for (File file : allFile) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Returns null when the file fails the check or cannot be opened. The caller owns the returned
	 * database and must close it.
	 */
	@Override
	public SQLiteDatabase getDatabase(String fileName) {

		SQLiteDatabase database = null;
		File file = context.getFileStreamPath(fileName);
		if (!checkDbFile(file)) {
			return database;
		}
		try {
			// Opens read-write without localized collators, so the file needs no android_metadata
			// table.
			database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			Log.e("MobilStorageImpl", e.getMessage(), e);
		}

		return database;
	}

	/**
	 * Same as getDatabase, for callers that have a Context but no instance.
	 */
	public static SQLiteDatabase getDatabaseStatic(Context context, String fileName) {

		SQLiteDatabase database = null;
		File file = context.getFileStreamPath(fileName);
		if (!checkDbFileStatic(context, file)) {
			return database;
		}
		try {
			database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			Log.e("MobilStorageImpl", e.getMessage(), e);
		}

		return database;
	}

	/**
	 * Valid only for an existing, non-empty regular file with the SQLite header. A read error
	 * counts as invalid.
	 */
	private static boolean checkDbFileStatic(Context context, File dbFile) {
		boolean valid = false;
		if (dbFile != null) {
			try {
				if (dbFile.exists() && dbFile.isFile() && dbFile.length() != 0L && isDatabase(dbFile)) {
					valid = true;
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return valid;
	}

	@Override
	public ApplicationDetails getApplicationDetails() {

		SQLiteDatabase db = getDatabase(DBType.APPLICATION_DETAILS.filename);
		ApplicationDetails details = null;
		if (db != null) {
			List<DynamicPage> pages = TC2DBUtils.getFilledDynamicPages(db);
			details = new ApplicationDetails(pages);
			details.setMetadata(TC2DBUtils.getMetadata(db));
			// getGPSLocationDistance closes db in its finally block, so it must stay the last read
			// of db here; the metadata and pages have to be read before it.
			details.setLocationDistanceInMeters(getGPSLocationDistance(db));
			db.close();
		}
		return details;

	}

	@Override
	public Map<String, Integer> getPreCachingUrl(String uuid) {
		SQLiteDatabase db = null;
		try {
			if (uuid != null) {
				db = getDatabase(DBType.PROPERTY_DETAILS.filename.replace("?", uuid));
			} else {
				db = getDatabase(DBType.APPLICATION_DETAILS.filename);
			}
			if (db == null) {
				return null;
			}
			List<PreCaching> preCacheList = TC2DBUtils.getPreCaches(db);
			Map<String, Integer> map = new HashMap<String, Integer>();
			for (PreCaching preCacheColumn : preCacheList) {
				if (preCacheColumn.isPreCache()) {
					map.putAll(TC2DBUtils.getPreCachingUrl(db, preCacheColumn));
				}
			}
			return map;

		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
			return null;
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

	}

	/**
	 * Reads the first metadata row's GPSLocationDistance, or 0.0 if there is no row or the query
	 * fails. It always closes both the cursor and the passed database, so callers cannot use db
	 * afterwards.
	 */
	private double getGPSLocationDistance(SQLiteDatabase db) {
		Cursor cursor = null;
		double dist = 0.0;
		try {
			cursor = db.query("metadata", new String[] { "GPSLocationDistance" }, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				dist = cursor.getDouble(0);
			}
			return dist;
		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
			return dist;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * A null uuid reads the application database. Returns null when the database is missing or
	 * reading fails.
	 */
	@Override
	public PropertyDetails getPropertyDetails(String uuid) {
		SQLiteDatabase db = null;
		PropertyDetails propDetails = null;

		try {
			List<DynamicPage> pages;
			if (uuid != null) {
				db = getDatabase(DBType.PROPERTY_DETAILS.filename.replace("?", uuid));
			} else {
				db = getDatabase(DBType.APPLICATION_DETAILS.filename);
			}
			if (db == null) {
				return null;
			}
			// Side effect on the static fields: when the DynamicPages table exists, tablePages and
			// nonTablePages are both refilled and isDynamicTable is set. Otherwise only
			// isDynamicTable is reset, and the two lists keep the values from the previous call.
			if (TC2DBUtils.checkDynamicPagesForTableExistance(db)) {
				tablePages = TC2DBUtils.getFilledDynamicTablePages(db);
				pages = tablePages;
				isDynamicTable = true;
				nonTablePages = TC2DBUtils.getFilledDynamicPages(db);
			} else {
				pages = TC2DBUtils.getFilledDynamicPages(db);
				isDynamicTable = false;
			}
			propDetails = new PropertyDetails();
			propDetails.setPages(pages);
			propDetails.setMetadata(TC2DBUtils.getMetadata(db));
			propDetails.setPropertyUuid(uuid);
		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return propDetails;
	}

	/**
	 * uuid picks the directory database file and sales is matched against DirectoryItemID. Returns
	 * the Name of the first match, or null.
	 */
	public String getRetailerNameByRetailrID(String uuid, String sales) {

		Cursor cursorEvents = null;
		SQLiteDatabase db = null;
		String retailerName = null;
		try {
			db = getDatabase(DBType.DIRECTORY.filename.replace("?", uuid));
			if (db != null) {
				cursorEvents = db.query("DirectoryItems", null, "DirectoryItemID = ?", new String[] { sales },
						null, null, null);

				if (cursorEvents != null) {
					try {
						if (cursorEvents.getCount() > 0 && cursorEvents.moveToFirst()) {
							int indexDirectoryID = cursorEvents.getColumnIndex("Name");
							retailerName = cursorEvents.getString(indexDirectoryID);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if (cursorEvents != null) {
				cursorEvents.close();
			}
			if (db != null) {
				db.close();
			}

		}

		return retailerName;
	}

	/**
	 * Returns null when the dynamic list database is missing.
	 */
	public List<DynamicPage> getDynamicList(String uuid) {
		SQLiteDatabase db = getDatabase(DBType.DYNAMIC_LIST.filename.replace("?", uuid));
		List<DynamicPage> filledDynamicPages = null;
		if (db != null) {
			filledDynamicPages = TC2DBUtils.getFilledDynamicPages(db);
			db.close();
		}
		return filledDynamicPages;
	}

	@Override
	public MovingPictureShow getPropertyMovies(String uuid) {
		// Never returns null. If the database is missing, the show is empty. The four helpers
		// leave db open, so it is closed once after all of them.
		SQLiteDatabase db = getDatabase(DBType.PROPERTY_MOVIES.filename.replace("?", uuid));
		MovingPictureShow movingPictureShow = new MovingPictureShow();
		if (db != null) {
			movingPictureShow.setMovies(getMovies(db));
			movingPictureShow.setTheaters(getTheaters(db));
			movingPictureShow.setShow(getShowTimes(db));
			movingPictureShow.setTheatersList(getTheatersList(db));
			db.close();
		}
		return movingPictureShow;
	}

	/**
	 * Unlike getTheaters, this keeps every row in query order, including repeated theater_ids. If
	 * a row fails, the theaters read so far are still returned.
	 */
	private ArrayList<MovieTheater> getTheatersList(SQLiteDatabase db) {
		Cursor c = null;

		ArrayList<MovieTheater> allTheater = new ArrayList<MovieTheater>();
		try {
			c = db.query("Theaters", null, null, null, null, null, null, null);

			if (c != null) {
				while (c.moveToNext()) {
					// theater_ticketing counts as true only for "Y" or "y".
					MovieTheater theater = new MovieTheater(c.getInt(c.getColumnIndexOrThrow("theater_id")),
							HtmlUtils.unescape(c.getString(c.getColumnIndexOrThrow("theater_name"))),
							c.getString(c.getColumnIndexOrThrow("theater_address")),
							c.getString(c.getColumnIndexOrThrow("theater_city")),
							c.getString(c.getColumnIndexOrThrow("theater_state")), c.getString(c
									.getColumnIndexOrThrow("theater_zip")),
							c.getString(c.getColumnIndexOrThrow("theater_phone")), c.getInt(c
									.getColumnIndexOrThrow("miles")), c.getString(
									c.getColumnIndexOrThrow("theater_ticketing")).equalsIgnoreCase("Y"), c
									.getString(c.getColumnIndexOrThrow("ticket_purchase_url")));
					allTheater.add(theater);
				}
			}
		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return allTheater;
	}
	
	/**
	 * Returns an empty list when the database is missing. It returns null when uuid is null,
	 * because replace throws and the exception is caught before the list is created.
	 */
	public ArrayList<FacebookPosts> getFacebookPosts(String uuid) {
		SQLiteDatabase db = null;
		Cursor c = null;

		ArrayList<FacebookPosts> allFBPosts = null;
		try {
			db = getDatabase(DBType.FACEBOOK.filename.replace("?", uuid));

			allFBPosts = new ArrayList<FacebookPosts>();
			if (db != null) {
				c = db.query("Posts", null, null, null, null, null, null, null);

				if (c != null) {
					while (c.moveToNext()) {
						FacebookPosts fbposts = new FacebookPosts(c.getString(c
								.getColumnIndexOrThrow("post_id")), HtmlUtils.unescape(c
								.getString(c.getColumnIndexOrThrow("message"))), c.getString(c
								.getColumnIndexOrThrow("created_time")), c.getString(c
								.getColumnIndexOrThrow("post_url")));
						allFBPosts.add(fbposts);
					}
				}
			} else {
				Log.e(getClass().getName(), "### DB Type FACEBOOK, or actual DB is not available/accessible.");
			}
		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return allFBPosts;
	}

	/**
	 * Keyed by movie_id, so a repeated id keeps the last row. The query sorts by title, but the
	 * HashMap does not keep that order.
	 */
	private Map<Integer, Movie> getMovies(SQLiteDatabase db) {
		Cursor c = null;

		Map<Integer, Movie> allMovies = new HashMap<Integer, Movie>();
		try {
			c = db.query("Movies", null, null, null, null, null, "title", null);

			if (c != null) {
				while (c.moveToNext()) {
					Movie movie = new Movie(
							c.getInt(c.getColumnIndexOrThrow("movie_id")),
							HtmlUtils.unescape(c.getString(c.getColumnIndexOrThrow("title"))),
							c.getString(c.getColumnIndexOrThrow("photos")),
							c.getString(c.getColumnIndexOrThrow("rating")),
							c.getString(c.getColumnIndexOrThrow("advisory")),
							c.getString(c.getColumnIndexOrThrow("genre")),
							c.getString(c.getColumnIndexOrThrow("running_time")),
							HtmlUtils.unescape(c.getString(c.getColumnIndexOrThrow("synopsis"))));
					allMovies.put(movie.getMovieId(), movie);
				}
			}
		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return allMovies;
	}

	/**
	 * Keyed by theater_id, so a later row with the same id replaces the earlier one.
	 */
	private Map<Integer, MovieTheater> getTheaters(SQLiteDatabase db) {
		Cursor c = null;

		Map<Integer, MovieTheater> allTheater = new HashMap<Integer, MovieTheater>();
		try {
			c = db.query("Theaters", null, null, null, null, null, null, null);

			while (c.moveToNext()) {
				MovieTheater theater = new MovieTheater(c.getInt(c.getColumnIndexOrThrow("theater_id")),
						HtmlUtils.unescape(c.getString(c.getColumnIndexOrThrow("theater_name"))),
						c.getString(c.getColumnIndexOrThrow("theater_address")),
						c.getString(c.getColumnIndexOrThrow("theater_city")),
						c.getString(c.getColumnIndexOrThrow("theater_state")), c.getString(c
								.getColumnIndexOrThrow("theater_zip")),
						c.getString(c.getColumnIndexOrThrow("theater_phone")), c.getInt(c
								.getColumnIndexOrThrow("miles")), c.getString(c
								.getColumnIndexOrThrow("theater_ticketing")).equalsIgnoreCase("Y"), c
								.getString(c.getColumnIndexOrThrow("ticket_purchase_url")));
				allTheater.put(theater.getId(), theater);
			}

		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return allTheater;
	}

	/**
	 * Loads every row of DailyShowtimes without filtering by date, movie or theater.
	 */
	private ShowTimeList getShowTimes(SQLiteDatabase db) {
		Cursor c = null;

		ShowTimeList allTimes = new ShowTimeList();
		try {
			c = db.query("DailyShowtimes", null, null, null, null, null, null, null);

			if (c != null) {
				while (c.moveToNext()) {
					ShowTimeEx showTime = new ShowTimeEx(
							c.getString(c.getColumnIndexOrThrow("show_date")),
							c.getString(c.getColumnIndexOrThrow("showtime")),
							c.getString(c.getColumnIndexOrThrow("military_showtime")), 
							c.getInt(c.getColumnIndexOrThrow("movie_id")),
							c.getInt(c.getColumnIndexOrThrow("theater_id")));
					allTimes.add(showTime);
				}
			}
		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return allTimes;
	}

}
