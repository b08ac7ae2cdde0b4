/*
 * Keeps the app's local data in two places: flags and ids in Android SharedPreferences, and
 * content in many SQLite files in the app's private files directory, named by DBType templates
 * where "?" is replaced by a property uuid. Download code gets a truncating output stream for a
 * file name and writes the database into it. The readers check that the file is a non-empty SQLite
 * file, open it, map cursor rows onto model objects and close everything before returning.
 * Default, property and user graphics are kept in fields after their first load and are searched
 * in the order property, user, default. Several readers pick their database from the last property
 * uuid stored in preferences, so setLastPropertyUuid has to run before them.
 */
package com.galbenix.client;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import com.galbenix.TC2Application;
import com.galbenix.delivery.model.Steps;
import com.galbenix.delivery.model.Zone;
import com.galbenix.delivery.utils.StringUtils;
import com.galbenix.lang.AuthenticationDetails;
import com.galbenix.lang.DataType;
import com.galbenix.lang.Eula;
import com.galbenix.lang.Graphics;
import com.galbenix.lang.GraphicsImage;
import com.galbenix.lang.Metadata;
import com.galbenix.lang.PropertyGraphics;
import com.galbenix.lang.User;
import com.galbenix.lang.UserDetails;
import com.galbenix.lang.UserGraphics;
import com.galbenix.localdb.PreferencesDBHelper;
import com.galbenix.model.ApplicationDetails;
import com.galbenix.model.Event;
import com.galbenix.model.FacebookPosts;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.GeneralNews;
import com.galbenix.model.Offer;
import com.galbenix.model.PreCaching;
import com.galbenix.model.PropertyDetails;
import com.galbenix.model.PropertyMap;
import com.galbenix.model.Visitor;
import com.galbenix.model.Weather;
import com.galbenix.model.WebCamera;
import com.galbenix.model.calendars.CalendarType;
import com.galbenix.model.directory.AirportDirectory;
import com.galbenix.model.directory.AirportDirectoryItem;
import com.galbenix.model.directory.Category;
import com.galbenix.model.directory.Directory;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.directory.DirectoryWithOffer;
import com.galbenix.model.dyncontent.DynamicButtonFrameTarget;
import com.galbenix.model.dyncontent.DynamicFrame;
import com.galbenix.model.dyncontent.DynamicGallery;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.model.dyncontent.PropertyList;
import com.galbenix.model.flighttracker.Flight;
import com.galbenix.model.maps.Retailer;
import com.galbenix.model.maps.RouteStep;
import com.galbenix.model.movies.Movie;
import com.galbenix.model.movies.MovieTheater;
import com.galbenix.model.movies.MovingPictureShow;
import com.galbenix.model.movies.ShowTimeEx;
import com.galbenix.model.movies.ShowTimeList;
import com.galbenix.model.parking.Terminal;
import com.galbenix.model.salesandevets.Sales;
import com.galbenix.model.salesandevets.SalesItem;
import com.galbenix.model.valet.ServiceRecurrence;
import com.galbenix.model.valet.ValetService;
import com.galbenix.model.valet.Vehicle;
import com.galbenix.ui.maps.XmlParser;
import com.galbenix.utils.AuxDatabaseUtils;
import com.galbenix.utils.HtmlUtils;
import com.galbenix.utils.ImageUtils;
import com.galbenix.utils.PaddingBitmap;
import com.galbenix.utils.StreamUtilities;
import com.galbenix.webservice.TC2DBUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * GalbenixStorage backed by SQLite files named by DBType. Each public method opens its own
 * database handle, reads from it, and closes it before returning.
 *
 * Storage backed by SQLite files in the app's private files directory, resolved with
 * getFileStreamPath. Each reader opens its database, reads and closes it before returning, so no
 * connection stays open between calls. Graphics are the exception: they are kept in memory after
 * the first load.
 *
 * Implementation class for Storage access.
 *
 * Stores recent properties in the preferences database and reads per-property data from files in
 * the app's private files directory. Per-property file names are templates where "?" is replaced
 * by the property uuid.
 *
 * Storage backed by one SQLite file per property and type, named by putting the property or route
 * id in place of "?". App flags live in the default SharedPreferences of context.
 *
 * Reads feature data from separate SQLite files, one per DBType. Each method gets its own database
 * handle from getDatabase.
 */
public class GalbenixStorageImpl implements GalbenixStorage {

	/**
	 * Folder name for the external storage fallback; getStorageDirectory builds a folder with the
	 * same name from a literal.
	 */
	public static final String EXTERNAL_DIRECTORY_NAME = "Galbenix";

	/**
	 * Preference key; setUuidForLanguage writes under this same text in the default
	 * SharedPreferences.
	 */
	public static final String APPUUID_FOR_LANGUAGE = "uuid for language";

	private static final String TAG = "GalbenixStorageImpl";

	// last code version
	private static final String LAST_CODE_VERSION = "codeVersion";

	// selected language of application
	private static final String APPLICATION_LANGUAGE = "applicationLanguage";

	/**
	 * Holds the simple class name; the static helpers log with it, while most instance methods log
	 * under a fixed literal tag.
	 */
	private static final String LOG_TAG = GalbenixStorageImpl.class.getSimpleName();

	/**
	 * Key in the preferences file named by TC2Application.APP_DIRECTORY_NAME, not in the default
	 * preferences.
	 */
	private static final String PASSWORD_STATUS = "passwordStatus";

	/** Stores the colors as (id, color) pairs */
	private HashMap<Integer, Integer> cachedColors = new HashMap<Integer, Integer>();

	/**
	 * The only handle to the platform: file paths, both preference stores, the assets and the
	 * application object are all reached through it.
	 */
	private Context context;

	/**
	 * Loaded on first use by getDefaultGraphics and kept until this object is dropped; it is the
	 * last fallback for both color and drawable lookups.
	 */
	private Graphics defaultGraphics;

	/**
	 * Holds the graphics of one property at a time; a lookup for a different uuid replaces it with
	 * a freshly read object.
	 */
	private PropertyGraphics propertyGraphics;

	/**
	 * getUserGraphics reuses this object only when its stored user uuid equals the argument, and
	 * the color and drawable lookups always pass an empty string.
	 */
	private UserGraphics userGraphics;

	/**
	 * In-memory copy of the RecentProperties table, ordered oldest first; it stays null until
	 * getRecentPropertyUuids or addRecentPropertyUuid first runs.
	 */
	private List<String> recentPropertyUuids;

	/**
	 * Set and read only through setFlight and getFlight; nothing in this class writes it to a
	 * file.
	 */
	private Flight flight;

	/**
	 * Static, so every instance shares it; getPropertyDetails sets it true when the details file
	 * uses the table page layout and false otherwise.
	 */
	public static boolean isDynamicTable = false;

	/**
	 * Static; written only when the table layout is found, so after a call that finds the other
	 * layout it still holds pages from an earlier property.
	 */
	public static List<DynamicPage> tablePages = null;

	/**
	 * Static; filled alongside tablePages with the regular pages of the same file, and left
	 * untouched by calls that find the other layout.
	 */
	public static List<DynamicPage> nonTablePages = null;

	/**
	 * The constructor does no I/O; every file and preference is resolved from context only when a
	 * method needs it.
	 */
	public GalbenixStorageImpl(Context context) {
		this.context = context;
	}

	@Override
	public boolean existSalesDatabase(String propertyUuid) {
		// For uuid "abc" the template "PropertySales_?.sqlite" becomes "PropertySales_abc.sqlite"
		// in the private files directory.
		File file = context.getFileStreamPath(DBType.PROPERTY_SALES.filename.replace("?", propertyUuid));
		return checkDbFile(file);
	}

	// a file counts as a database when its header begins with "SQLite"
	private static boolean isDatabase(File file) throws IOException {
		// A single read fills at most 512 bytes; only the leading characters matter, because the
		// check below looks at the start of the text.
		InputStream inStream = new FileInputStream(file);
		byte[] bytes = new byte[512];
		inStream.read(bytes);
		inStream.close();
		// SQLite files begin with the ASCII header "SQLite format 3", so any file whose first
		// bytes spell "SQLite" passes; the bytes are decoded with the platform default charset.
		return new String(bytes).startsWith("SQLite");
	}

	@Override
	public int getLastCodeVersiont() {

		// Uses the named preferences file, not the default one used for login and property ids, so
		// deleteAllData clears this value.
		SharedPreferences pref = context.getSharedPreferences(TC2Application.APP_DIRECTORY_NAME,
				Context.MODE_PRIVATE);

		// Returns -1 when no version was ever stored, which lets a caller recognise a first start.
		int version = pref.getInt(LAST_CODE_VERSION, -1);

		return version;

	}

	@Override
	public void setNewCodeVersion(int newVersion) {

		SharedPreferences pref = context.getSharedPreferences(TC2Application.APP_DIRECTORY_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// commit writes synchronously and blocks until the value is stored, so a following
		// getLastCodeVersiont sees it.
		editor.putInt(LAST_CODE_VERSION, newVersion);
		editor.commit();

	}

	@Override
	public String getLanguage() {

		SharedPreferences pref = context.getSharedPreferences(TC2Application.APP_DIRECTORY_NAME,
				Context.MODE_PRIVATE);

		// An empty string, not null, stands for "no language chosen yet".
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

	@Override
	public void deleteAllData() {
		// shared preferences
		SharedPreferences prefs = context.getSharedPreferences(TC2Application.APP_DIRECTORY_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
		// on files
		File storageDirectory = context.getFilesDir();
		// Deletes every plain file in the private files directory, which covers the SQLite files
		// of every DBType; subdirectories and their contents remain.
		clearDir(storageDirectory);

		// The application object must be a TC2Application, otherwise this cast throws
		// ClassCastException.
		TC2Application app = (TC2Application) context.getApplicationContext();

		storageDirectory = app.getApplicationDirectory();
		clearDir(storageDirectory);

		// cached images
		ImageLoader.getInstance().clearDiskCache();
	}

	// deletes the plain files directly inside dir
	private void clearDir(File dir) {
		// Not recursive: only files directly inside dir are deleted, nested directories and their
		// files stay.
		if (dir != null && dir.exists() && dir.isDirectory()) {
			File[] allFile = dir.listFiles();
			for (File file : allFile) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	@Override
	public SQLiteDatabase getDatabase(String fileName) {

		SQLiteDatabase database = null;
		File file = context.getFileStreamPath(fileName);
		if (!checkDbFile(file)) {
			return database;
		}
		try {
			// Opens read-write without creating the file; NO_LOCALIZED_COLLATORS skips the
			// localized collator setup, so a file without an android_metadata table still opens.
			database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			Log.e("MobilStorageImpl", e.getMessage(), e);
		}

		return database;
	}

	/**
	 * Same steps as getDatabase, but static so that helpers such as getRetailer can open a file
	 * without an instance.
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
	 * Unlike checkDbFile it accepts a null file and answers false; an IOException while reading
	 * the header also counts as not a database.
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
			// getGPSLocationDistance closes db in its finally block, so this call has to stay the
			// last read before the close that follows.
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
			// Only entries flagged isPreCache contribute, and putAll lets a later entry overwrite
			// an earlier one for the same URL key; with nothing flagged the map is empty, not
			// null.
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
	 * Returns 0.0 when the metadata table has no row or the query fails, for example when the
	 * column does not exist; it closes both the cursor and the db it was handed.
	 */
	private double getGPSLocationDistance(SQLiteDatabase db) {
		Cursor cursor = null;
		double dist = 0.0;
		try {
			// Only the first metadata row counts.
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
			// Which reader runs depends on the layout check; with the table layout, the list
			// handed to PropertyDetails is the table pages, and the regular pages are parked in
			// the static nonTablePages for other code to read.
			if (TC2DBUtils.checkDynamicPagesForTableExistance(db)) {
				tablePages = TC2DBUtils.getFilledDynamicTablePages(db);
				pages = tablePages;
				isDynamicTable = true;
				nonTablePages = TC2DBUtils.getFilledDynamicPages(db);
			} else {
				pages = TC2DBUtils.getFilledDynamicPages(db);
				isDynamicTable = false;
			}
			// The object is built only after the page reads, so an exception in them leaves the
			// result null; a failure in the later setters returns a partly filled object.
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
	 * Matches DirectoryItemID exactly against the second argument and returns that row's Name;
	 * null when the directory file is missing or no row matches.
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
						// Only the first matching row is read.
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
	 * Returns null when the dynamic list file for the uuid is missing, otherwise its filled pages.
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
		SQLiteDatabase db = getDatabase(DBType.PROPERTY_MOVIES.filename.replace("?", uuid));
		MovingPictureShow movingPictureShow = new MovingPictureShow();
		if (db != null) {
			// Each reader catches its own errors and returns an empty or partly filled container,
			// so a broken table does not stop the other three.
			movingPictureShow.setMovies(getMovies(db));
			movingPictureShow.setTheaters(getTheaters(db));
			movingPictureShow.setShow(getShowTimes(db));
			movingPictureShow.setTheatersList(getTheatersList(db));
			db.close();
		}
		return movingPictureShow;
	}

	/**
	 * Reads theaters as a list in table order, while getTheaters builds a map from the same rows.
	 */
	private ArrayList<MovieTheater> getTheatersList(SQLiteDatabase db) {
		Cursor c = null;

		ArrayList<MovieTheater> allTheater = new ArrayList<MovieTheater>();
		try {
			c = db.query("Theaters", null, null, null, null, null, null, null);

			if (c != null) {
				while (c.moveToNext()) {
					// theater_ticketing counts as true only for "Y" in any case; a NULL in that
					// column throws, the catch logs it, and the list keeps the theaters read up to
					// that row.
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
	 * Returns an empty list, with an error log, when the posts file for the uuid is missing; a
	 * read error keeps the posts read before it.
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

	private Map<Integer, Movie> getMovies(SQLiteDatabase db) {
		Cursor c = null;

		Map<Integer, Movie> allMovies = new HashMap<Integer, Movie>();
		try {
			// Rows arrive ordered by title, but the HashMap below does not keep that order.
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
					// Keyed by movie_id, so when two rows share an id the later one replaces the
					// earlier.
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
				// Keyed by theater_id; a repeated id keeps the last row read.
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
	 * Every DailyShowtimes row becomes one entry; show times link to movies and theaters only
	 * through their integer ids.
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


	public DynamicGallery getDynamicGallery(String id) {
		// Galleries are always read from the application details file, never from a property file.
		SQLiteDatabase db = getDatabase(DBType.APPLICATION_DETAILS.filename);
		DynamicGallery gal = null;
		if(db != null) {
			gal = TC2DBUtils.getDynamicGallery(db, id);
			db.close();
		}
		return gal;
	}

	/**
	 * Builds one Category per row from Name and the comma list in DirectoryItemIDs; a failing row
	 * ends the loop, and the categories read before it are returned.
	 */
	protected List<Category> getCategories(SQLiteDatabase db, String propertyId) {
		List<Category> list = new ArrayList<Category>();
		Cursor c = null;
		try {
			c = db.query("Categories", null, null, null, null, null, null);
			
			int colName = c.getColumnIndexOrThrow("Name");
			int colDirectoryIds = c.getColumnIndexOrThrow("DirectoryItemIDs");
			while (c.moveToNext()) {
				Category cat = new Category();
				cat.setName(c.getString(colName));
				// For "12,15," split gives ["12","15"], since trailing empty strings are dropped;
				// the parts are not trimmed, so "12, 15" keeps the leading space in " 15".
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
		// Key written by setLastUserUuid; null when no user was saved or it was removed.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getString("useruuid", null);
	}
	
	@Override
	public List<DynamicButtonFrameTarget> getButtonFrameTarget(String buttonId) {
		List<DynamicButtonFrameTarget> list = null;
		// The result depends on the last visited property: its details file when a uuid is stored,
		// the application details file otherwise.
		String lastUuid = getLastPropertyUuid();
		SQLiteDatabase db = null;

		try {
			if (lastUuid != null) {
				db = getDatabase(DBType.PROPERTY_DETAILS.filename.replace("?", lastUuid));
			}
			else {
				db = getDatabase(DBType.APPLICATION_DETAILS.filename);
			}
			
			if (db == null) {
				return null;
			}
		
			// Returns null when the chosen file is missing or the lookup throws.
			list = TC2DBUtils.getButtonFrameTargetsByUuid(db, buttonId);
			
		} catch (Exception ex) {
			Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return list;
	}

	@Override
	public Directory getDirectory(String propertyUuid) {
		// Always returns a Directory; when the file is missing it carries no categories, no items
		// and no uuid.
		SQLiteDatabase db = getDatabase(DBType.DIRECTORY.filename.replace("?", propertyUuid));
		
		Directory dir = new Directory();
		try {
			if(db != null) {
				
				// Categories and items are read through the same open handle, which is closed once
				// in the finally block.
				dir.setCategories(getCategories(db, propertyUuid));
				
				dir.setDirectoryItems(getAllDirectoryItems(db, propertyUuid));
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

	@Override
	public AirportDirectory getAirportDirectory(String propertyUuid) {
		// Same flow as getDirectory, but the items are AirportDirectoryItem objects that also
		// carry zone lists.
		SQLiteDatabase db = getDatabase(DBType.DIRECTORY.filename.replace("?", propertyUuid));
		
		AirportDirectory dir = new AirportDirectory();
		try {
			if(db != null) {
				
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

	
	/**
	 * Reads every DirectoryItems row ordered by Name; returns null when the query or the mapping
	 * throws.
	 */
	private List<DirectoryItem> getAllDirectoryItems(SQLiteDatabase db, String propertyId) {
		List<DirectoryItem> list = null;
		Cursor c = null;
		try {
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
	
	/**
	 * Airport variant of getAllDirectoryItems: same query, same ordering, zones split into lists.
	 */
	private List<AirportDirectoryItem> getAllAirportDirectoryItems(SQLiteDatabase db, String propertyId) {
		List<AirportDirectoryItem> list = null;
		Cursor c = null;
		try {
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
            Cursor c = null;
            try {
                c = db.query("DirectoryItems", null, "DirectoryItemID LIKE ?", new String[] { displayId }, null, null, null);
                // Returns the mapped list from inside the try; the finally block still closes the
                // cursor and the database first.
                return getDirectoryItems(c);
            } catch (Exception ex) {
                Log.e("MobilStorageImpl", ex.getMessage(), ex);
            } finally {
                if (c != null) {
                    c.close();
                }
            	if(db != null && db.isOpen())
    				db.close();
            }
        }
    	else {
			if(db != null && db.isOpen())
				db.close();
		}
		
		// Reached when the file is missing or the read threw.
		return null;
	}
	
	/**
	 * The cursor must sit before its first row, because the loop uses moveToNext; a null cursor
	 * gives null, and required columns that are missing throw IllegalArgumentException from
	 * getColumnIndexOrThrow for the caller's try block to catch.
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
					// Optional columns: getColumnIndex returns -1 when the table lacks them, and
					// the -1 checks further down skip those fields row by row.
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

						// A NULL LOGO cell leaves the item's logo unset instead of storing null.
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
						
						if (colSortName != -1)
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
	 * Same mapping as getDirectoryItems(Cursor), except that Zone is treated as optional and split
	 * into a list.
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
						
						if (colSortName != -1)
							i.setSortName(c.getString(colSortName));
						
						if (colDisplayID != -1)
							i.setDisplayId(c.getString(colDisplayID));
						
						if (colHasDisplayID != -1)
							i.setHasDisplayId(c.getInt(colHasDisplayID));
						
						if (colZone != -1) {
							String zoneIds = c.getString(colZone);
							// For "3,7" the item receives zones ["3","7"]; a NULL Zone cell throws
							// on split, and the caller's catch ends the read.
							String[] zoneArray = zoneIds.split(",");
							i.addZoneList(zoneArray);
						}
	
						list.add(i);
					}
				
		}
		
		return list;
	}
		
	/**
	 * Reads all DirectoryItems rows without ordering and without SortName or DisplayID; because
	 * the list is created before the query, an error returns the rows mapped up to that point.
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
				// Zone is looked up with getColumnIndex, yet read here without a -1 check.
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
		// Reads the property list from the application details file; null when that file is
		// missing.
		SQLiteDatabase db = getDatabase(DBType.APPLICATION_DETAILS.filename);
		
		PropertyList ps = null;
		if(db != null) {
			ps = TC2DBUtils.getPropertyList(db);
			db.close();
		}
		return ps;
	}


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
		String dbName = DBType.DIRECTORY.filename;
		dbName = dbName.replace("?", propertyUuid);
		SQLiteDatabase db = getDatabase(dbName);

		// Returns an empty list, not null, when the directory file is missing.
		if (db == null) {
			return nameList;
		}

		try {

			// Only the Name column is fetched, sorted by Name, so the list comes back in
			// alphabetical order.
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

			// Exact match with "=", which is case-sensitive under SQLite's default collation,
			// unlike the LIKE match in getDirectoryItemsForCategory.
			c = db.query("Categories", new String[]{
							"DirectoryItemIDs"
					}, "Name=?",
					new String[]{
							category
					}, null, null, null);

			int colName = c.getColumnIndexOrThrow("DirectoryItemIDs");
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

		// The authentication details file must exist; pages, user, metadata and property uuid are
		// then read in turn from the same handle.
		if (db != null) {
			AuthenticationDetails authDetails = new AuthenticationDetails();
			authDetails.addPages(TC2DBUtils.getFilledDynamicPages(db));
			authDetails.setUser(getUser(db));
			authDetails.setMetadata(TC2DBUtils.getMetadata(db));
			authDetails.setPropertyUuid(getPropertyUuid(db));
			// A failure on close is printed but does not stop the filled object from being
			// returned.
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
				return dynamicFrame;
			}

			// Returns null when no frame matches or the read throws; the handle is closed either
			// way.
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
            // The cheap checks come first, so the 512-byte header read only happens for an
            // existing, non-empty regular file.
            if (file.exists() && file.isFile()) {
                if (file.length() != 0 && isDatabase(file)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // An I/O error while reading the header counts as "not a database".
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean existPropertyDetails(String propertyUuid) {
        // Checks the property details file that getPropertyDetails and getDynamicFrame open for a
        // uuid.
        String filename = DBType.PROPERTY_DETAILS.filename;
        filename = filename.replace("?", propertyUuid);
        File file = context.getFileStreamPath(filename);
        return checkDbFile(file);
    }

    @Override
    public boolean existPropertyGraphics(String propertyUuid) {
        // Checks the file getPropertyGraphics loads; the same validity test runs again there
        // before the cache is used.
        String filename = DBType.PROPERTY_GRAPHICS.filename;
        filename = filename.replace("?", propertyUuid);
        File file = context.getFileStreamPath(filename);
        return checkDbFile(file);
    }

    @Override
    public boolean existApplicationDetails() {
        // Checks the shared application details file, which has no uuid in its name.
        File file = context.getFileStreamPath(DBType.APPLICATION_DETAILS.filename);
        return checkDbFile(file);
    }

    @Override
    public boolean existEula() {
        // Checks the same file getEula reads.
        File file = context.getFileStreamPath(DBType.EULA.filename);
        return checkDbFile(file);
    }

    /** Retrieves the 'PropertyUUID' field from the property table */
    private String getPropertyUuid(SQLiteDatabase db) {
        String propertyUuid = null;
        // Only the first row of the property table is read; an empty table gives null.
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
            // Every one of the thirteen columns is required; if any is missing, the exception is
            // logged and null is returned.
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
            // Only the first User row is mapped; an empty table gives null.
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
		// Applies the same validity test as getDatabase, but opens the file directly below.
		if (!checkDbFile(file)) {
			return userDetails;
		}
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			userDetails = new UserDetails();
			// Each collection reader catches its own errors and returns a possibly partial
			// collection, which is turned into a typed array; only a failure to open the file
			// discards the whole result.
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

			// Returns null when the weather file is missing; otherwise a list that keeps the rows
			// read before any failing row.
			if (db == null) {
				return null;
			}

			weatherList = new ArrayList<Weather>();
			cursor = db.query("weather", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				Weather weather = new Weather();
				// Every weather field is read as a string, temperatures included;
				// getColumnIndexOrThrow runs again for each row.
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
		// The cached object is reused only for an equal uuid; a cache built with "" matches only
		// calls that pass "".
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
				// The field is replaced before the images are loaded, so the cache holds one user
				// at a time and the latest call wins.
				this.userGraphics = new UserGraphics(userUuid);
				this.userGraphics.setImages(TC2DBUtils.getGraphicsImages(db));
				// Get metadata
				cursor = db.query("version", null, null, null, null, null, null, null);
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
		// Clears only the decoded images and colors; the graphics objects stay in their fields, so
		// later lookups decode from memory without reopening files.
		TC2Application.cachedGraphicsImages.evictAll();
		cachedColors.clear();
	}

	@Override
	public Integer getGraphicsColor(int id) {
		GraphicsImage image;
		TC2Application application = (TC2Application) context.getApplicationContext();

		if (application.isInProperty()) {
			// Gets the last stored property UUID
			String propertyUuid = getLastPropertyUuid();
			// Reloads when nothing is cached or the cache belongs to another property;
			// getPropertyGraphics returns null for a missing file, and the search then moves on to
			// the user graphics.
			if (propertyGraphics == null || !propertyGraphics.getPropertyUuid().equals(propertyUuid)) {
				propertyGraphics = getPropertyGraphics(propertyUuid);
			}
			if (propertyGraphics != null) {
				image = propertyGraphics.getImage(id);
				if (image != null && image.getBlob() != null) {
					// Example: if the property file and the default file both hold id 5 with
					// blobs, the property's ARGB is returned and the default is never consulted.
					cachedColors.put(id, image.getArgb());
					return image.getArgb();
				}
			}
		}
		if (application.isAuthenticated()) {
			if (userGraphics == null) {
				// The empty uuid means any cached user graphics object built by another call with
				// a real uuid is replaced on the next getUserGraphics call with "".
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
			// The default graphics are loaded at most once per instance; later calls reuse the
			// field.
			defaultGraphics = getDefaultGraphics();
		}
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
					// updateImageCache only decodes the blob and does not store it, so this method
					// never adds to cachedGraphicsImages itself.
					paddingBitmap = updateImageCache(id, byteArray);
					if (paddingBitmap != null) {
						// The padding decoded from the blob is passed on, so the drawable keeps
						// the padding stored with the image.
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
		// The asset carries the same name as the target file; it is streamed in 8 KiB chunks, and
		// an I/O error is printed while leaving whatever part was already written.
		String fileName = DBType.DEFAULT_GRAPHICS.filename;
		AssetManager assetManager = context.getAssets();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(fileName);
			out = getOutputStream(fileName);
			// Transfer bytes from in to out
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf, 0, buf.length)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true if the default graphics file exists and is not empty.
	 */
	private boolean isDefaultGraphicsExists() {
		String filename = DBType.DEFAULT_GRAPHICS.filename;
		File file = context.getFileStreamPath(filename);
		// Unlike checkDbFile it does not read the header: any non-empty file counts as present.
		boolean exists = file.exists() && file.length() > 0;
		return exists;
	}

	public Graphics getDefaultGraphics() {
		// The asset copy runs before the cache check, so a deleted or emptied file is restored
		// even while the graphics are cached in memory.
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
			defaultGraphics = new Graphics();
			// All images come from TC2DBUtils; the version table, when it has a row, adds metadata
			// tagged DataType.DEFAULT_GRAPHICS.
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
			// On an SQLite error the method returns null; the field may already hold a partly
			// built object from this attempt.
			return null;
		} finally {
			// The database is closed before the cursor; both closes always run.
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}


	/**
	 * Decodes a cached image data blob into a bitmap (at half size),
	 * keeping the padding stored with it.
	 * 
	 * @param image			The cached image id.
	 * @param data			The cached images data blob.
	 * 
	 * @return				The new bitmap, or null if it could not be decoded.
	 */
	public static PaddingBitmap updateImageCache(int image, byte[] data) {
		// Decodes the blob at half width and half height; image is not used, the blob alone
		// decides the result.
		PaddingBitmap newBitmap = null;
		Bitmap mBitmap = null;
		if(data != null)
		{
			ByteArrayInputStream byteInStream = new ByteArrayInputStream(data);
			Rect padding = new Rect();
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// With inSampleSize 2, a 200x100 image decodes to 100x50, a quarter of the pixel
			// memory.
			options.inSampleSize=2;
				try{
					
					// decodeStream fills padding from the image's nine-patch data when it has any;
					// otherwise the rectangle stays empty.
					mBitmap = BitmapFactory.decodeStream(byteInStream, padding, options);
					
				}catch(OutOfMemoryError e)
				{
					Log.d(LOG_TAG,"### updateImageCache(): OutOfMemoryError: "+ e.getMessage());
					e.printStackTrace(); 
					// Something couldn't be decoded since it needs to be
					// REALLY big. So we need to clear the memory.
					System.runFinalization();
					System.gc();
				}
				// After an OutOfMemoryError mBitmap is still null, so the method returns null and
				// the callers fall through to the next graphics source.
				if(mBitmap != null)
					newBitmap = new PaddingBitmap(padding, mBitmap);
		}
		
		return newBitmap;		
	}
	
	/**
	 * Maps every Calendars row; a failing row ends the loop, and the types read before it are
	 * kept.
	 */
	private Collection<CalendarType> getCalendarTypes(SQLiteDatabase database)
	{
		Collection<CalendarType> calTypes = new ArrayList<CalendarType>();
		
		Cursor cursor = null;
		try
		{			
			cursor = database.query("Calendars", null, null, null, null, null, null, null);
			int	idColumn = cursor.getColumnIndexOrThrow("ID");
			int	nameColumn = cursor.getColumnIndexOrThrow("Name");
			int	widthColumn = cursor.getColumnIndexOrThrow("Width");
			
			while (cursor.moveToNext())
			{
				CalendarType type = new CalendarType();
				type.setId(cursor.getInt(idColumn));
				type.setName(cursor.getString(nameColumn));
				type.setWidth(cursor.getInt(widthColumn));
				calTypes.add(type);
			}
		}
		catch (Exception e)
		{
			Log.e("MobilStorageImpl", e.getMessage(), e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return calTypes;
	}
	
	/**
	 * Maps every cameras row to id and name only.
	 */
	private Collection<WebCamera> getCameras(SQLiteDatabase database)
	{
		Collection<WebCamera> cameras = new ArrayList<WebCamera>();
		
		Cursor cursor = null;
		try
		{			
			cursor = database.query("cameras", null, null, null, null, null, null, null);
			int	idColumn = cursor.getColumnIndexOrThrow("ID");
			int	nameColumn = cursor.getColumnIndexOrThrow("Name");
			
			while (cursor.moveToNext())
			{
				WebCamera cam = new WebCamera();
				cam.setId(cursor.getInt(idColumn));
				cam.setName(cursor.getString(nameColumn));
				
				cameras.add(cam);
			}
		}
		catch (Exception e)
		{
			Log.e("MobilStorageImpl", e.getMessage(), e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return cameras;
	}

	/**
	 * News rows become entries; Alert counts as true only for exactly 1, so 2 or NULL both read as
	 * false.
	 */
	private Collection<GeneralNews> getNews(SQLiteDatabase database)
	{
		Collection<GeneralNews> news = new ArrayList<GeneralNews>();
		
		Cursor cursor = null;
		try
		{			
			cursor = database.query("News", null, null, null, null, null, null, null);
			int	idColumn = cursor.getColumnIndexOrThrow("ID");
			int	nameColumn = cursor.getColumnIndexOrThrow("Name");
			int	dateColumn = cursor.getColumnIndexOrThrow("Date");
			int	typeColumn = cursor.getColumnIndexOrThrow("Type");
			int	notesColumn = cursor.getColumnIndexOrThrow("Notes");
			int	filenameColumn = cursor.getColumnIndexOrThrow("Filename");
			int alertColumn = cursor.getColumnIndexOrThrow("Alert");
			
			while (cursor.moveToNext())
			{
				GeneralNews entry = new GeneralNews();
				entry.setId(cursor.getInt(idColumn));
				entry.setName(cursor.getString(nameColumn));
				entry.setDate(cursor.getString(dateColumn));
				entry.setType(cursor.getString(typeColumn));
				entry.setNotes(cursor.getString(notesColumn));
				entry.setFilename(cursor.getString(filenameColumn));
				entry.setAlert(cursor.getInt(alertColumn) == 1);
				
				news.add(entry);
			}
		}
		catch (Exception e)
		{
			Log.e("MobilStorageImpl", e.getMessage(), e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return news;
	}
	
	/**
	 * Two passes: services keyed by ID first, then recurrences attached to their service through
	 * ServiceID.
	 */
	private Collection<ValetService> getValetServices(SQLiteDatabase database)
	{
		Map<Integer, ValetService> serviceList = new HashMap<Integer, ValetService>();
		
		Cursor cursor = null;
		try
		{			
			cursor = database.query("ValetServices", null, null, null, null, null, null, null);
			int	idColumn = cursor.getColumnIndexOrThrow("ID");
			int	nameColumn = cursor.getColumnIndexOrThrow("Name");
			int	descriptionColumn = cursor.getColumnIndexOrThrow("Description");
			int	confirmationTextColumn = cursor.getColumnIndexOrThrow("ConfirmationText");
			
			while (cursor.moveToNext())
			{
				ValetService valetService = new ValetService();
				valetService.setId(cursor.getInt(idColumn));
				valetService.setName(cursor.getString(nameColumn));
				valetService.setDescription(cursor.getString(descriptionColumn));
				valetService.setConfirmationText(cursor.getString(confirmationTextColumn));
				
				serviceList.put(valetService.getId(), valetService);
			}
		}
		catch (Exception e)
		{
			Log.e("MobilStorageImpl", e.getMessage(), e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		cursor = null;
		try
		{			
			cursor = database.query("ValetRecurrenceTypes", null, null, null, null, null, null, null);
			int	idColumn = cursor.getColumnIndexOrThrow("RecurrenceID");
			int	recurrenceTypeColumn = cursor.getColumnIndexOrThrow("RecurrenceType");
			int	serviceIdColumn = cursor.getColumnIndexOrThrow("ServiceID");
			
			while (cursor.moveToNext())
			{
				ServiceRecurrence serviceRecurrence = new ServiceRecurrence();
				serviceRecurrence.setId(cursor.getInt(idColumn));
				serviceRecurrence.setType(cursor.getString(recurrenceTypeColumn));
				
				// A recurrence whose ServiceID matches no service makes get return null and
				// addRecurrence throw; the catch logs it and the remaining recurrences are not
				// attached.
				ValetService valetService = serviceList.get(cursor.getInt(serviceIdColumn));
				valetService.addRecurrence(serviceRecurrence);
			}
		}
		catch (Exception e)
		{
			Log.e("MobilStorageImpl", e.getMessage(), e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		// HashMap values come in hash order, not in ID or table order.
		return serviceList.values();
	}
	
	/**
	 * Maps every ValetVehicles row; MakeID is read as an integer, everything else but ID as text.
	 */
	private Collection<Vehicle> getValetVehicles(SQLiteDatabase database)
	{
		Collection<Vehicle> vehicles = new ArrayList<Vehicle>();
		
		Cursor cursor = null;
		try
		{			
			cursor = database.query("ValetVehicles", null, null, null, null, null, null, null);
			int	idColumn = cursor.getColumnIndexOrThrow("ID");
			int	colorColumn = cursor.getColumnIndexOrThrow("Color");
			int	licenseColumn = cursor.getColumnIndexOrThrow("License");
			int	makeColumn = cursor.getColumnIndexOrThrow("Make");
			int	makeIdColumn = cursor.getColumnIndexOrThrow("MakeID");
			int	modelColumn = cursor.getColumnIndexOrThrow("Model");
			int	parkingSpaceColumn = cursor.getColumnIndexOrThrow("ParkingSpace");
			
			while (cursor.moveToNext())
			{
				Vehicle entry = new Vehicle();
				entry.setId(cursor.getInt(idColumn));
				entry.setColor(cursor.getString(colorColumn));
				entry.setLicense(cursor.getString(licenseColumn));
				entry.setMake(cursor.getString(makeColumn));
				entry.setMakeId(cursor.getInt(makeIdColumn));
				entry.setModel(cursor.getString(modelColumn));
				entry.setParkingSpace(cursor.getString(parkingSpaceColumn));
				
				vehicles.add(entry);
			}
		}
		catch (Exception e)
		{
			Log.e("MobilStorageImpl", e.getMessage(), e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return vehicles;
	}
	
	private List<Visitor> getVisitorContractors(SQLiteDatabase database)
	{
		// Visitor type 2: contractors
		return getVisitors(database, 2);
	}
	
	private List<Visitor> getVisitorGuests(SQLiteDatabase database)
	{	
		// Visitor type 1: guests
		return getVisitors(database, 1);
	}

	private List<Visitor> getVisitors(SQLiteDatabase database, int type)
	{
		List<Visitor> visitors = new ArrayList<Visitor>();
		
		Cursor cursor = null;
		try
		{	
			// type is an int, so building it into the selection needs no quoting: type 2 becomes
			// "Type=2".
			cursor = database.query("Visitors", null,  "Type="+type, null, null, null, null, null);
			int	idColumn = cursor.getColumnIndexOrThrow("ID");
			int	typeColumn = cursor.getColumnIndexOrThrow("Type");
			int	dateColumn = cursor.getColumnIndexOrThrow("Date");
			int	firstNameColumn = cursor.getColumnIndexOrThrow("FirstName");
			int	lastNameColumn = cursor.getColumnIndexOrThrow("LastName");

			while (cursor.moveToNext())
			{
				Visitor entry = new Visitor();
				entry.setId(cursor.getInt(idColumn));
				entry.setType(cursor.getInt(typeColumn));
				entry.setDate(cursor.getString(dateColumn));
				entry.setFirstName(cursor.getString(firstNameColumn));
				entry.setLastName(cursor.getString(lastNameColumn));
				
				visitors.add(entry);
			}
		}
		catch (Exception e)
		{
			Log.e("MobilStorageImpl", e.getMessage(), e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return visitors;
	}
	
	/*
	 * Stream management methods
	 */
	
	// Application details
	/**Gets the stream to write the Application Details DB
	 * @return the output stream
	 */
	public OutputStream getApplicationDetailsStream() 
	{
		// The same file getApplicationDetails, getPreCachingUrl and getPropertyList read; writing
		// replaces its contents.
		return getOutputStream(DBType.APPLICATION_DETAILS.filename);
	}
	
	// Property directory 
	public OutputStream getDirectoryStream(String propertyUuid)
	{
		// Writes the per-property directory file that every directory and category reader opens.
		return getOutputStream(DBType.DIRECTORY.filename.replace("?",
				propertyUuid));
	}

	// Property details
	public OutputStream getPropertyDetailsStream(String propertyUuid) 
	{
		return getOutputStream(DBType.PROPERTY_DETAILS.filename.replace("?",
				propertyUuid));
	}
	
	public OutputStream getJobDetailsStream(String propertyUuid) 
	{
		// The JOB_DETAILS template names these files "GenericDB_<uuid>.sqlite".
		return getOutputStream(DBType.JOB_DETAILS.filename.replace("?", propertyUuid));
	}
	
	public OutputStream getFBDetailsStream(String propertyUuid) 
	{
		// Same file as getSFDetailsStream with "FACEBOOK" and as getFacebookPosts reads.
		return getOutputStream(DBType.FACEBOOK.filename.replace("?", propertyUuid));
	}
	public OutputStream getSFDetailsStream(String propertyUuid,String socialfeed) 
	{
		// The feed name is matched case-insensitively, so "twitter" gives the Twitter_<uuid> file;
		// any other name returns null and the caller has nowhere to write.
		if(socialfeed.equalsIgnoreCase("FACEBOOK"))
			return getOutputStream(DBType.FACEBOOK.filename.replace("?", propertyUuid));
			else if (socialfeed.equalsIgnoreCase("TWITTER"))
				return getOutputStream(DBType.TWITTER.filename.replace("?", propertyUuid));
				else if (socialfeed.equalsIgnoreCase("INSTAGRAM"))
					return getOutputStream(DBType.INSTAGRAM.filename.replace("?", propertyUuid));
					else if (socialfeed.equalsIgnoreCase("FOURSQUARE"))
						return getOutputStream(DBType.FOURSQUARE.filename.replace("?", propertyUuid));
						else
							return null;
	}
		
	
	// User's authentication details
	public OutputStream getAuthenticationDetailsStream()
	{
		// Target of getAuthenticationDetails; the file has no uuid in its name, so one download
		// serves the whole app.
		return getOutputStream(DBType.AUTHENTICATION_DETAILS.filename);
	}
	
	// User details
	public OutputStream getUserDetailsStream()
	{
		// Target of getUserDetails, a single file for the current user.
		return getOutputStream(DBType.USER_DETAILS.filename);
	}
	
	// User graphics
	public OutputStream getUserGraphicsStream()
	{
		// Writing this file does not clear the cached userGraphics field, so a cached object stays
		// in use until a call with a different uuid.
		return getOutputStream(DBType.USER_GRAPHICS.filename);
	}
	
	// Movies for active property
	public OutputStream getPropertyMoviesStream(String propertyUuid)
	{
		// Writes the PROPERTY_MOVIES file that getPropertyMovies reads, not the MOVIES file
		// existMovies checks.
		return getOutputStream(DBType.PROPERTY_MOVIES.filename
				.replace("?", propertyUuid));
	}
	
	// Maps for active property
	public OutputStream getPropertyMapStream(String propertyUuid) 
	{
		// The file written here may hold SQLite or XML; the static read helper tells them apart by
		// the header.
		return getOutputStream(DBType.PROPERTY_MAPS.filename
				.replace("?", propertyUuid));
	}

	// Dynamic list for active property
	public OutputStream getDynamicListStream(String propertyUuid) 
	{
		// Target of getDynamicList for the same uuid.
		return getOutputStream(DBType.DYNAMIC_LIST.filename
				.replace("?", propertyUuid));
	}
	
	// Helper method to get the output stream for given filename
	private OutputStream getOutputStream(String filename) {
		FileOutputStream fos = null;
		try
		{
			// MODE_PRIVATE truncates an existing file, so a failed download leaves a short file
			// that checkDbFile can reject; the caller must close the stream, and null comes back
			// when it cannot be opened.
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return fos;
	}

	
	@Override
	public void setLoginInfo(boolean autologin, String username, String password) {
		// The three values go into the default preferences and are committed in one write.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("autologin", autologin);
		edit.putString("username", username);
		edit.putString("password", password);
		Log.d("setLoginInfo", "Username : " + username);
		edit.commit();
	}

	@Override
	public boolean isAutoLogin() {
		// Defaults to false when setLoginInfo never ran.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("autologin", false);
	}

	@Override
	public boolean isEulaAccepted() {
		// The default preferences survive deleteAllData, so acceptance outlives a data wipe.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("eula", false);
	}

	@Override
	public void setEulaAccepted(boolean accepted) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("eula", accepted);
		edit.commit();
	}

	@Override
	public boolean isWelcomePageDisplayed() {
		// Defaults to false, so the welcome page counts as not shown until
		// setWelcomePageDisplayed(true).
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("welcome_page_displayed", false);
	}

	@Override
	public void setWelcomePageDisplayed(boolean accepted) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("welcome_page_displayed", accepted);
		edit.commit();
	}

	@Override
	public String getUsername() {
		// Empty string, not null, when no login was saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("username", "");
	}

	public void setLastUserUuid(String userUuid)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		// Passing null removes the key, so getLastUserUuid then returns null.
		if (userUuid != null)
		{
			Log.d("GalbenixStorage","Save last authenticated user uuid: " + userUuid);
			edit.putString("useruuid", userUuid);
		}
		else
		{
			Log.d("GalbenixStorage","Remove last authenticated user uuid");
			edit.remove("useruuid");
		}
		edit.commit();
	}
	
	@Override
	public String getPassword() {
		// Empty string, not null, when no login was saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("password", "");
	}

	@Override
	public void setLastPropertyUuid(String propertyUuid)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		// Passing null removes the key; the readers that depend on the last property, such as
		// getDynamicFrame and getButtonFrameTarget, then fall back to the application details
		// file.
		if (propertyUuid != null)
		{
			Log.d("GalbenixStorage","@@ Save last visited property uuid: " + propertyUuid);
			edit.putString("propertyuuid", propertyUuid);
		}
		else
		{
			Log.d("GalbenixStorage","@@ Remove last visited property uuid");
			edit.remove("propertyuuid");
		}
		edit.commit();
	}

	@Override
	public String getLastPropertyUuid() {
		// Null when no property was saved; the graphics lookups and frame readers use this value.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("propertyuuid", null);
	}
	
	@Override
	public String getPropertyName(String propertyId) {
		// Return name; on error the given id is returned instead
		String name = "Application Details";
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try
		{
			if (propertyId != null)
			{
				name = "";
				database = getDatabase(DBType.APPLICATION_DETAILS.filename);
				if (database != null)
				{
					// Only the first PropertyList row with a matching PropertyUUID is used.
					cursor = database.query(
							"PropertyList",
							new String[] { "Name" },
							"PropertyUUID=?",
							new String[] { propertyId }, null, null, null);
					if (cursor.moveToFirst())
					{
						name = cursor.getString(0);
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e("MobilStorageImpl", e.getMessage(), e);
			name = propertyId;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			if (database != null && database.isOpen())
			{
				database.close();
			}
		}
		return name;

	}
	
	public OutputStream getEulaStream()
	{
		return getOutputStream(DBType.EULA.filename);
	}
	
	@Override
	public Eula getEula()
	{
		// Null when the eula file fails the validity check or opening throws SQLiteException.
		Eula eula = null;
		File eulaFile = context.getFileStreamPath(DBType.EULA.filename);
		if (checkDbFile(eulaFile))
		{
			SQLiteDatabase database = null;
			Cursor cursor = null;
			try
			{
				database = SQLiteDatabase.openDatabase(eulaFile.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				eula = new Eula();
				eula.setMetadata(TC2DBUtils.getMetadata(database));

				cursor = database.query(
						"data", 
						null,
						null, null, null,
						null, null, null);
				// The text is set only when the data table has a row; otherwise the Eula carries
				// metadata alone.
				if (cursor.moveToFirst())
				{
					eula.setText(cursor.getString(cursor.getColumnIndexOrThrow("Text")));
				}
			}
			catch (SQLiteException e)
			{
				Log.e("MobilStorageImpl", e.getMessage(), e);
				eula = null;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				if (database != null && database.isOpen())
				{
					database.close();
				}
			}
		}
		
		return eula;
	}
	
	public OutputStream getGraphicsOutputStream(String propertyUuid)
	{
		// Replaces the file getPropertyGraphics reads; the cached propertyGraphics for the same
		// uuid stays in memory until another property is requested.
		return getOutputStream(DBType.PROPERTY_GRAPHICS.filename.replace("?", propertyUuid));
	}
	
	@Override
	public PropertyGraphics getPropertyGraphics(String propertyUuid)
	{
		PropertyGraphics propertyGraphics = null;
		
		// A null uuid returns null without touching the files.
		if (propertyUuid != null)
		{
			File propFile = context.getFileStreamPath(DBType.PROPERTY_GRAPHICS.filename.replace("?", propertyUuid));
			// The file is checked before the cache, so once the file is gone null is returned even
			// if the graphics are still cached.
			if (checkDbFile(propFile))
			{
				// Is the requested property already cache locally?
				if (this.propertyGraphics != null &&
					propertyUuid.equals(this.propertyGraphics.getPropertyUuid()))
				{
					// Yes, use cache
					propertyGraphics = this.propertyGraphics;
				}
				else
				{
					// No, cache not valid
					SQLiteDatabase database = null;
					try
					{
						database = SQLiteDatabase.openDatabase(propFile.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

						propertyGraphics = new PropertyGraphics(propertyUuid);
						propertyGraphics.setImages(TC2DBUtils.getGraphicsImages(database));
						propertyGraphics.setMetadata(TC2DBUtils.getMetadata(database));

						// Only a complete load replaces the cached field; on SQLiteException the
						// old cache is kept and null is returned.
						this.propertyGraphics = propertyGraphics;
					}
					catch (SQLiteException e)
					{
						Log.e("MobilStorageImpl", e.getMessage(), e);
						propertyGraphics = null;
					}
					finally
					{
						if (database != null && database.isOpen())
						{
							database.close();
						}
					}
				}
			}
		}
		
		return propertyGraphics;
	}
	

	@Override
	public void addRecentPropertyUuid(String uuid) {

		if (recentPropertyUuids == null) {
			recentPropertyUuids = getRecentPropertyUuids();
		}

		// The stored time is what getRecentPropertyUuids sorts by on the next load from the table.
		long currentTimeMillis = System.currentTimeMillis();

		PreferencesDBHelper mHelper = new PreferencesDBHelper(context);
		SQLiteDatabase database = mHelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("uuid", uuid);
		values.put("time", currentTimeMillis);

		// A known uuid is moved to the end of the list and its row updated, so the entry count
		// stays the same.
		if (recentPropertyUuids.contains(uuid)) {
			recentPropertyUuids.remove(uuid);
			recentPropertyUuids.add(uuid);

			database.update("RecentProperties", values, "`uuid`=?",
					new String[] { uuid });
			Log.d("Storage", "Update recent property (uuid=" + uuid + ", time="
					+ DateFormat.format("yyyy-MM-dd HH:mm:ss", currentTimeMillis) + ")");
		}

		else {
			// Trimming happens only above ten entries: with ten stored, a new uuid makes eleven;
			// with eleven stored, the oldest is deleted before the insert, so the count stays
			// eleven.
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

		// The helper's database is opened and closed on every call; only the list stays in memory.
		database.close();
	}

	@Override
	public List<String> getRecentPropertyUuids() {

		if (recentPropertyUuids != null) {
			return recentPropertyUuids;
		} else {

			PreferencesDBHelper mHelper = new PreferencesDBHelper(context);
			SQLiteDatabase mDatabase = null;
			Cursor cursor = null;

			List<String> result = null;

			try {
				mDatabase = mHelper.getWritableDatabase();
				// Sorted by time ascending, which puts the oldest visit first, the order
				// addRecentPropertyUuid relies on when it removes index 0.
				cursor = mDatabase.query("RecentProperties",
						new String[] { "uuid" }, null, null, null, null, "time");

				result = new ArrayList<String>();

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

			// If the read fails before the list is created, null is stored and returned, and the
			// next call tries the table again.
			recentPropertyUuids = result;
			return result;
		}
	}

	// Reads a database or a text file from the application's files directory
	public static Object read(Context context, String filename) {

		Object result = null;

		File file = null;

		if (null == file || !file.exists() || !file.isFile()) {
			Log.i(LOG_TAG, "File '" + filename + "' not found.");
			// The file is always resolved from the app's private files directory.
			file = context.getFileStreamPath(filename);
		}

		if (null == file || !file.exists() || file.length() == 0) {
			Log.w(LOG_TAG, "File '" + file.getPath() + "' not found.");
			return result;
		}

		boolean isDatabase = false;

		try {
			// The same header check used by checkDbFile decides whether the file is opened as a
			// database or read as text.
			isDatabase = isDatabase(file);
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		}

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
				// The whole file is read into one String, which getPropertyMap hands to the XML
				// parser.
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
		// Checks the map file that both getPropertyMap methods read.
		File file = context.getFileStreamPath(DBType.PROPERTY_MAPS.filename.replace(
				"?", propertyUuid));
		return checkDbFile(file);
	}

	@Override
	public boolean existPropertyDirectory(String propertyUuid) {
		// Checks the per-property directory file used by every directory and category reader.
		File file = context.getFileStreamPath(DBType.DIRECTORY.filename.replace("?",
				propertyUuid));
		return checkDbFile(file);
	}

	@Override
	public boolean existPropertyMapDirections(String propertyUuid) {
		// Checks the TurnMap file used for retailers, zones, routes and route steps.
		File file = context
				.getFileStreamPath(DBType.PROPERTY_TURNBYTURN_MAP.filename.replace(
						"?", propertyUuid));
		return checkDbFile(file);
	}

	public boolean existPropertyEvents(String propertyUuid) {
		// Checks the events file read by getEventList and the other event readers.
		File file = context.getFileStreamPath(DBType.PROPERTY_EVENTS.filename.replace(
				"?", propertyUuid));
		return checkDbFile(file);
	}

	public boolean existPropertyOffers(String propertyUuid) {
		// Checks the offers file, which is separate from the PropertySales file.
		File file = context.getFileStreamPath(DBType.PROPERTY_OFFERS.filename.replace(
				"?", propertyUuid));
		return checkDbFile(file);
	}

	@Override
	public boolean existFacebookPosts(String propertyUuid) {
		// Checks the posts file read by getFacebookPosts.
		File file = context
				.getFileStreamPath(DBType.FACEBOOK.filename.replace("?", propertyUuid));
		return checkDbFile(file);
	}

	@Override
	public boolean existMovies(String propertyUuid) {
		// The MOVIES template has no "?", so the replace changes nothing and every uuid checks the
		// same Movies.sqlite.
		File file = context
				.getFileStreamPath(DBType.MOVIES.filename.replace("?", propertyUuid));
		return checkDbFile(file);
	}

	public OutputStream getOutputWeather() {
		// Weather data goes to one file for the whole app, with no uuid in its name.
		return getOutputStream(DBType.WEATHER.filename);
	}

	/**
	 * Maps only the row the cursor is on and does not move the cursor; any exception, including a
	 * missing column, makes it return null, which the callers take as "skip this row".
	 */
	private DirectoryWithOffer getDirectoryWithOffer(Cursor c,
			String propertyUUID) {

		DirectoryWithOffer directoryItemWithOffer = null;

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

			if (sortName != -1) {
				directoryItem.setSortName(c.getString(sortName));
			}
			// DisplayID and HasDisplayID are read here without the -1 check the other optional
			// columns get.
			directoryItem.setDisplayID(c.getString(displayID));
			directoryItem.setHasDisplayID(c.getInt(hasDisplayID));

			directoryItemWithOffer.setDirectoryItem(directoryItem);

			if (aux1 != -1) {
				directoryItem.setAux1(c.getString(aux1));
			}
			if (aux2 != -1) {
				directoryItem.setAux2(c.getString(aux2));
			}
			if (aux3 != -1) {
				directoryItem.setAux3(c.getString(aux3));
			}
			if (aux4 != -1) {
				directoryItem.setAux4(c.getString(aux4));
			}
			if (aux5 != -1) {
				directoryItem.setAux5(c.getString(aux5));
			}
			if (aux6 != -1) {
				directoryItem.setAux6(c.getString(aux6));
			}

			// Opens and closes the offers file once for every directory row, so n items mean n
			// extra file opens.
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
		List<DirectoryWithOffer> result = null;

		SQLiteDatabase database = getDatabase(DBType.DIRECTORY.filename.replace("?",
				propertyUuid));

		if (database != null) {

			Cursor category;

			List<DirectoryWithOffer> items = new ArrayList<DirectoryWithOffer>();

			// LIKE ignores ASCII case and treats % and _ in the name as wildcards; only the first
			// matching category row is used.
			category = database.query("Categories",
					new String[] { "DirectoryItemIDs" }, "Name LIKE ?",
					new String[] { String.valueOf(categoryName) }, null, null, null);

			int directoryItemIDs = category
					.getColumnIndexOrThrow("DirectoryItemIDs");

			try {

				if (category.moveToNext()) {
					String string = category.getString(directoryItemIDs);
					// Each id is trimmed and queried on its own, so items follow the category's id
					// order, not name order: "12, 15" yields item 12 first, then 15.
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
				result = items;
			} finally {
				if (category != null) {
					category.close();
				}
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

		// Returns null when the directory file is missing or the id array is null.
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
								// Only the first row per id is taken; ids without a row are
								// skipped, and every item found is marked as a favourite.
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
	 * Returns the first Sales row whose RetailerID matches displayID as a LIKE pattern, or null; a
	 * null displayID becomes the text "null" through String.valueOf.
	 */
	private Offer getOfferByRetailerID(SQLiteDatabase database, String displayID) {
		if (database != null) {
			Cursor cursorEvents = database.query("Sales", null,
					"RetailerID LIKE ?", new String[] { String.valueOf(displayID) },
					null, null, null);

			try {
				if (cursorEvents.getCount() > 0 && cursorEvents.moveToFirst()) {

					Offer offer = new Offer();

					// Columns are looked up with getColumnIndex, so a missing one gives -1 and its
					// getString throws, which the catch turns into a null result.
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

	public Offer getOfferByRetailerID(String propertyUuid, String displayID) {
		// Returns null when the offers file for the property is missing, because the helper gets a
		// null handle.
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
			// The result of mkdir is not checked; the exists and isDirectory test below sends a
			// failed creation to the internal files directory.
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

		// Either an open database, closed right after reading, or XML text that XmlParser turns
		// into a PropertyMap.
		Object data = read(context, filename);

		PropertyMap result = null;

		if (null == data) {
			result = null;
		} else if (data instanceof SQLiteDatabase) {

			SQLiteDatabase db = (SQLiteDatabase) data;

			PropertyMap propertyMap = AuxDatabaseUtils.getPropertyMap(db, uuid);

			db.close();

			result = propertyMap;

		} else {

			String content = (String) data;
			PropertyMap propertyMap = XmlParser.processPropertyMap(content);
			result = propertyMap;
		}

		return result;
	}

	public static Retailer getRetailer(Context context, String uuid, String zoneID) {
		Retailer retailer = null;
		Cursor c = null;
		// Uses the static opener because this method has no instance.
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
				// The loop ends after one row, so only the first retailer in the zone is returned;
				// null when none matches.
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
				// ID is matched with LIKE, so the match ignores ASCII case and % or _ act as
				// wildcards; only the first row is used.
				c = db.query("Retailers", null, "ID LIKE ?", new String[] { retailerID }, null, null, null);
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
				// The directory item's id is looked up as a retailer ID in the TurnMap file, which
				// links the directory file and the map file.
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
				// The zone order matters: (A, B) and (B, A) are different routes, and only the
				// first matching RouteID is returned.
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
		ArrayList<Steps> listOfSteps = new ArrayList<Steps>();
		SQLiteDatabase db = getDatabase(GalbenixStorageImpl.DBType.PROPERTY_TURNBYTURN_MAP.filename.replace("?",
				propertyUuid));

		if (db != null && db.isOpen()) {
			try {
				// There is no ORDER BY, so steps come in table order, not sorted by Step.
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
					// Opens a second handle on the same TurnMap file while this one is still open,
					// once for every step.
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
		// Returns a Zone even when no row matches, with its fields unset; null only when the file
		// is missing.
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
				zone = new Zone();
				// When several rows share the ZoneID, the same Zone object is overwritten, so the
				// last row wins.
				while (c.moveToNext()) {
					String zoneid = c.getString(columnhaszoneid);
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

		// The second phase reuses the same open handle; the metadata loop keeps the values of the
		// last row.
		c = null;

		try {
			sales.setPropertyUuid(propertyUuid);

			if (db != null) {
				c = db.query("metadata", null, null, null, null, null, null);
				if(c != null){
					int columnVersion = c.getColumnIndex("Version");
					int columnUpdateTypeVersion = c.getColumnIndex("UpdateType");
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


	/**
	 * Returns only sales whose terms_and_conditions holds the text 'true'; when there are none it
	 * falls back to getSales, which reopens the file.
	 */
	public Sales getFeaturedSales (String propertyUuid){
		Sales sales = new Sales();
		Cursor c = null;
		SQLiteDatabase db = getDatabase(DBType.PROPERTY_SALES.filename.replace("?", propertyUuid));

		if (db != null) {
			c = db.query("sales",null, "terms_and_conditions = 'true'", null, null, null, null);
			sales = getSalesItems(c,sales);

			if (sales != null ) {
				if(c != null){
					c.close();
				}
				db.close();
			}

			sales.setPropertyUuid(propertyUuid);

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
		if (db == null) {
			return cats;
		}

		// The pattern "%5,%" matches any list that contains "5," anywhere, so it also matches
		// "15,3"; an id that ends the list without a trailing comma does not match.
		c = db.query("Categories", null, "DirectoryItemIDs like ?", new String[] { "%" + directoryID + ",%" },
				null, null, null);

		if (c != null && c.getCount()>0) {
			int columnName = c.getColumnIndexOrThrow("Name");
			// The array is sized by the row count and filled by cursor position, so names keep
			// query order.
			cats = new String[c.getCount()];
			while (c.moveToNext()) {
				cats[c.getPosition()] = c.getString(columnName);
			}
		}
		if (c != null) {
			c.close();
		}
		db.close();
		return cats;
	}

	/**
	 * Returns the sales for a category: reads the directory item IDs of the category, then looks up the sales
	 * of each of these IDs.
	 */
	@Override
	public Sales getSalesForCategory(String propertyuuid, String offerCategory) {
		// Returns null when the directory file is missing, otherwise a Sales without uuid that
		// collects the sales of every retailer in the category.
		SQLiteDatabase db = getDatabase(DBType.DIRECTORY.filename.replace("?", propertyuuid));

		Sales sales = null;
		Cursor c = null;

		if (db != null) {
			sales = new Sales();
			Cursor c1 = db.query("Categories",new String[] {"DirectoryItemIDs"}, "Name LIKE ?", new String[] { offerCategory }, null,
					null, "Name");

			int columnDirectoryItemIds = c1.getColumnIndexOrThrow("DirectoryItemIDs");


			try {
				if (c1.moveToNext()) {
					String[] directoryItemIds = c1.getString(columnDirectoryItemIds).split(",");
					if (directoryItemIds != null && directoryItemIds.length > 0) {
						// The directory handle is closed and the variable reused for the sales
						// file; if that file is missing the next query throws, and the outer catch
						// returns the sales gathered so far.
						db.close();
						db = getDatabase(DBType.PROPERTY_SALES.filename.replace("?", propertyuuid));
						for (int i = 0; i < directoryItemIds.length; i++) {
							// Each id is trimmed, so "12, 15" looks up "12" and then "15".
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
						// getEventList moves back to the first row itself; if that event ended
						// before today it is filtered out, get(0) throws, and the catch skips it.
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
	 * Appends rows to the given Sales and returns the same object; it reads from the cursor's
	 * current position because it uses moveToNext.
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

			 // The square logo URL goes in before the regular logo URL, the reverse of the lookup
			 // order above.
			 currentSalesItem = new SalesItem(c.getString(columnSaleId), c.getString(columnRetailerId),
					c.getString(columnName), c.getString(columnDescription), c.getString(columnStartDate),
					c.getString(columnEndDate), c.getString(columnStartTime), c.getString(columnEndTime),
					c.getString(indexRetailerLogoSquareUrl),c.getString(indexRetailerLogoUrl),"","",c.getString(indexImageUrl));

			sales.addSaleItem(currentSalesItem);
		}
		return sales;
	}


	@Override
	public Sales getSuperSearchSales(String propertyUuid, String stringToSearch, int limit) {
		Sales list = new Sales();
		SQLiteDatabase db = getDatabase(DBType.PROPERTY_SALES.filename.replace("?", propertyUuid));
		if (db != null) {
			Cursor c = null;
			try {
				// With limit > 0 the text is wrapped as "%text%" and "LIMIT n" is appended to the
				// selection; for limit 5 and "shoe" that gives "Name LIKE ? LIMIT 5" with
				// "%shoe%".
				if (limit > 0) {
					c = db.query("sales", null, "Name LIKE ? LIMIT " + limit, new String[] { "%" + stringToSearch + "%" }, null, null, null);
				} else {
					// With limit <= 0 the text is the whole LIKE pattern, so only names equal to
					// it, ignoring ASCII case, match unless the caller adds wildcards.
					c = db.query("sales", null, "Name LIKE ?", new String[] { String.valueOf(stringToSearch) }, null, null, null);
				}
				if (c != null && c.getCount() > 0) {
					getSalesItems(c, list);
				}
			} catch (Exception ex) {
				Log.e("MobilStorageImpl", ex.getMessage(), ex);
			} finally {
				if (c != null) c.close();
			}

			try {
				list.setPropertyUuid(propertyUuid);
				// Version and update type come from the last metadata row, as in getSales.
				c = db.query("metadata", null, null, null, null, null, null);
				if (c != null && c.getCount() > 0) {
					int versionCol = c.getColumnIndex("Version");
					int updateTypeCol = c.getColumnIndex("UpdateType");
                    while(c.moveToNext()) {
                        list.setVersion(c.getInt(versionCol));
                        list.setUpdateType(c.getInt(updateTypeCol));
                    }
                    c.close();
                }
			} catch (Exception ex) {
				Log.e("MobilStorageImpl", ex.getMessage(), ex);
			} finally {
				if (c != null) c.close();
				if (db != null && db.isOpen()) db.close();
			}
		}
		return list;
	}

	public Map<String, String> getSalesMap(String propertyUuid) {
        // Keyed by RetailerID; a retailer with several sales keeps the last SaleID read.
        Map<String, String> saleMap = new HashMap<String, String>();
        SQLiteDatabase m_db = null;
        Cursor cursor = null;

        try {
			m_db = getDatabase(DBType.PROPERTY_SALES.filename.replace("?", propertyUuid));

			if (m_db != null) {
                cursor = m_db.query("sales", new String[] { "SaleID" , "RetailerID"}, null, null, null, null, null);
                int retailerid = cursor.getColumnIndex("RetailerID");
                int columnSaleId = cursor.getColumnIndex("SaleID");

	            while (cursor.moveToNext()) {
	            	String retalierId = cursor.getString(retailerid);
					String saleId = cursor.getString(columnSaleId);
					saleMap.put(retalierId, saleId);
				}
			}
		} catch (Exception ex) {
            Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
            if (cursor != null) cursor.close();
			if (m_db != null && m_db.isOpen()) m_db.close();
		}
		return saleMap;
	}

	public OutputStream getSalesStream(String propertyUuid) {
		return getOutputStream(DBType.PROPERTY_SALES.filename.replace("?", propertyUuid));
	}

	public List<RouteStep> getAllRouteSteps(String routeId) {
		SQLiteDatabase m_db = null;
		Cursor cursor = null;
		ArrayList<RouteStep> routeSteps = null;
		// The TurnMap file is named by routeId, so the argument has to be the uuid that names the
		// file; every RouteSteps row is read, whatever route it belongs to.
		m_db = getDatabase(DBType.PROPERTY_TURNBYTURN_MAP.filename.replace("?", routeId));
		if (m_db != null && m_db.isOpen()) {
			try {
				routeSteps = new ArrayList<RouteStep>();
				cursor = m_db.query("RouteSteps", null, null, null, null, null, null);
				int DisplayText = cursor.getColumnIndex("DisplayText");
				int RouteID = cursor.getColumnIndex("RouteID");
				int Step = cursor.getColumnIndex("Step");
				int ZoneID = cursor.getColumnIndex("ZoneID");
				int Zoom = cursor.getColumnIndex("Zoom");
				while (cursor.moveToNext()) {
					RouteStep routeStep = new RouteStep();
					routeStep.setStep(cursor.getInt(Step));
					routeStep.setZoneID(cursor.getString(ZoneID));
					routeStep.setDisplayText(cursor.getString(DisplayText));
					routeStep.setZoom(cursor.getInt(Zoom));
					routeStep.setRouteID(cursor.getInt(RouteID));
					routeSteps.add(routeStep);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) cursor.close();
				if (m_db != null && m_db.isOpen()) m_db.close();
			}
		}
		return routeSteps;
	}

	public boolean getAppFirstTime() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false when never set.
		return prefs.getBoolean("FirstTime", false);
	}

	public void setAppFirstTime(boolean isAppFirstTime) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("FirstTime", isAppFirstTime);
		editor.commit();
	}

	public boolean showProfilePage() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false, so the profile page stays hidden until setShowProfilePage(true).
		return prefs.getBoolean("ShowProfilePage", false);
	}
	public void setShowProfilePage(boolean isShow) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ShowProfilePage", isShow);
		editor.commit();
	}


	@Override
	public void setProfileSignUpOneTime(boolean isShow) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored in the default preferences, which deleteAllData does not clear.
		editor.putBoolean("ProfileSignUpOneTime", isShow);
		editor.commit();
	}

	@Override
	public boolean getProfileSignUpOneTime() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false when never set.
		return prefs.getBoolean("ProfileSignUpOneTime", false);
	}

	@Override
	public ArrayList<Offer> getOfferList(String propertyUuid) {

		// Reads the offers file, sorted by retailer_name; an empty list is returned when the file
		// is missing.
		SQLiteDatabase m_db= getDatabase(DBType.PROPERTY_OFFERS.filename.replace("?", propertyUuid));
		ArrayList<Offer> offers=new ArrayList<Offer>();
		Cursor cursorEvents = null;
		if (m_db != null ) {
			try {

				cursorEvents = m_db.query(
						"Sales",
						null,
						null,
						null,
						null,
						null,
						"retailer_name");

				offers = getOfferList(cursorEvents);
			} catch (Exception e) {
				Log.e("MobilStorageImpl", e.getMessage(), e);

			} finally {
				if (cursorEvents != null)
					cursorEvents.close();
				if(m_db!=null && m_db.isOpen())m_db.close();
			}

		}
		return offers;
	}
	public ArrayList<Offer> getOfferList(Cursor cursorEvents) {
		ArrayList<Offer> offerList=new ArrayList<Offer>();
		// Starts with moveToFirst, so every row is read wherever the cursor was; an empty cursor
		// gives an empty list.
		if (cursorEvents.moveToFirst()) {

			int SaleID  = cursorEvents.getColumnIndex("SaleID");
			int RetailerID =cursorEvents.getColumnIndex("RetailerID");
			int Name =cursorEvents.getColumnIndex("Name");

			int Description =cursorEvents.getColumnIndex("Description");
			int StartDate =cursorEvents.getColumnIndex("StartDate");

			int EndDate =cursorEvents.getColumnIndex("EndDate");
			int StartTime =cursorEvents.getColumnIndex("StartTime");
			int EndTime =cursorEvents.getColumnIndex("EndTime");
			int pdf_link =cursorEvents.getColumnIndex("pdf_link");
			int image_url =cursorEvents.getColumnIndex("image_url");
			int termsAndConditions=cursorEvents.getColumnIndex("terms_and_conditions");
			int attachment=cursorEvents.getColumnIndex("attachment");
			int retailer_name=cursorEvents.getColumnIndex("retailer_name");
			int retailer_logo_url=cursorEvents.getColumnIndex("retailer_logo_url");
			int retailer_logo_square_url=cursorEvents.getColumnIndex("retailer_logo_square_url");

			do {
				Offer offer =new Offer();
				offer.setAttachment(cursorEvents.getString(attachment));
				offer.setDescription(cursorEvents.getString(Description));
				offer.setEnddate(cursorEvents.getString(EndDate));
				offer.setEndTime(cursorEvents.getString(EndTime));
				offer.setImageUrl(cursorEvents.getString(image_url));
				offer.setName(cursorEvents.getString(Name));
				offer.setPdfLink(cursorEvents.getString(pdf_link));
				offer.setRetailerID(cursorEvents.getString(RetailerID));
				offer.setRetailer_logo_square_url(cursorEvents.getString(retailer_logo_square_url));
				offer.setRetailerLogoUrl(cursorEvents.getString(retailer_logo_url));
				offer.setRetailer_name(cursorEvents.getString(retailer_name));
				offer.setSaleId(cursorEvents.getString(SaleID));
				offer.setStartDate(cursorEvents.getString(StartDate));
				offer.setStartTime(cursorEvents.getString(StartTime));
				offer.setTermsAndConditions(cursorEvents.getString(termsAndConditions));


				if(offer!=null){
					offerList.add(offer); 
				}
			} while (cursorEvents.moveToNext());
		}
		return offerList;
	}



	@Override
	public List<Event> getEventList(String propertyUuid) {

		SQLiteDatabase m_db= getDatabase(DBType.PROPERTY_EVENTS.filename.replace("?", propertyUuid));
		List<Event> events = new ArrayList<Event>();
		Cursor cursorEvents = null;
		if (m_db != null ) {
			try {

				// Sorted by StartDate as text, so the order matches date order only if the stored
				// format sorts that way.
				cursorEvents = m_db.query(
						"events",
						null,
						null,
						null,
						null,
						null,
						"StartDate");

				events = getEventList(cursorEvents);
			} catch (Exception e) {
				Log.e("MobilStorageImpl", e.getMessage(), e);

			} finally {
				if (cursorEvents != null)
					cursorEvents.close();
				if(m_db!=null && m_db.isOpen())m_db.close();
			}

		}
		return events;
	}

	public List<Event> getEventListForSearchString(String propertyUuid, String searchString) {
		// Returns null when the events file is missing, unlike getEventList, which returns an
		// empty list.
		SQLiteDatabase eventsDb= getDatabase(DBType.PROPERTY_EVENTS.filename.replace("?", propertyUuid));
		List<Event> events = null;
		Cursor cursorEvents = null;
		if (eventsDb != null ) {
			try {
				// In LIKE, a run of % works like a single %, so "%%%x%%" matches the same names as
				// "%x%".
				String pattern = "%%%" + searchString + "%%";
				cursorEvents = eventsDb.query(
						"events",
						null,
                        "Name LIKE ? OR SubDescription LIKE ?",
						new String[] { pattern, pattern },
						null,
						null,
						"Name");

				events = getEventList(cursorEvents);
			} catch (Exception e) {
				Log.e("MobilStorageImpl", e.getMessage(), e);
			} finally {
				if (cursorEvents != null)
					cursorEvents.close();
				if(eventsDb !=null && eventsDb .isOpen())eventsDb.close();
			}
		}
		return events;
	}

	/**
	 * The cursor is owned and closed by the caller. The list keeps only events that end after the
	 * moment of the call or on its day.
	 */
	public ArrayList<Event> getEventList(Cursor cursorEvents) {
		ArrayList<Event> eventList=new ArrayList<Event>();

		// Taken once, so every row is compared against the same moment.
		Date currentDate = new Date(System.currentTimeMillis());

		if (cursorEvents.moveToFirst()) {

			int Name  =cursorEvents.getColumnIndex("Name");
			int SubDiscription =cursorEvents.getColumnIndex("SubDescription");
			int thumbnail =cursorEvents.getColumnIndex("ThumbnailIURL");
			int ImageUrl =cursorEvents.getColumnIndex("ImageURL");

			int startDate=cursorEvents.getColumnIndex("StartDate");

			int endDate=cursorEvents.getColumnIndex("EndDate");
			int startTime=cursorEvents.getColumnIndex("StartTime");
			int endTime=cursorEvents.getColumnIndex("EndTime");
			int eventID=cursorEvents.getColumnIndex("EventID");
			int description=cursorEvents.getColumnIndex("Description");

			do {
				Event event =new Event();
				event.setName(StringUtils.unescapeHtml(cursorEvents.getString(Name)));
				event.setSubDiscription(StringUtils.unescapeHtml(cursorEvents.getString(SubDiscription)));
				event.setThumbnail_Url(cursorEvents.getString(thumbnail));
				event.setImagUrl(cursorEvents.getString(ImageUrl));
				event.setStartDate(cursorEvents.getString(startDate));
				event.setEndDate(cursorEvents.getString(endDate));
				event.setEventID(cursorEvents.getString(eventID));
				event.setDescripion(cursorEvents.getString(description));
				event.setStartTime(cursorEvents.getString(startTime));
				event.setEndTime(cursorEvents.getString(endTime));
				// The end date string is parsed by the deprecated Date(String) constructor; text
				// it cannot parse throws IllegalArgumentException, which leaves this method.
				Date eventEndDate = new Date(event.getEndDate());
				// only events whose end date is after the current date, or today, are kept
				if(eventEndDate.compareTo(currentDate)>0 || DateFormat.format("yyyyMMdd", eventEndDate).toString()
						.equals(DateFormat.format("yyyyMMdd", currentDate).toString())){
					eventList.add(event);
				}
			} while (cursorEvents.moveToNext());
		}
		return eventList;
	}

	public OutputStream getPropertyEventStream(String propertyUuid) {
		return getOutputStream(DBType.PROPERTY_EVENTS.filename.replace("?", propertyUuid));
	}

	/**
	 * Exact RetailerID match; null for a null handle or any read error, an empty list when nothing
	 * matches.
	 */
	private ArrayList<Offer> getOfferListByRetailerID(SQLiteDatabase db, String retailerId) {
		ArrayList<Offer> offerList=new ArrayList<Offer>();
		if (db != null ) {
			Cursor cursorEvents = db.query(
					"Sales",
					null,
					"RetailerID = ?",
					new String[] { String.valueOf(retailerId) },
					null,
					null,
					null);
			try {
				if(cursorEvents.getCount()>0){
					if (cursorEvents.moveToFirst()) {
						int SaleID  = cursorEvents.getColumnIndex("SaleID");
						int RetailerID =cursorEvents.getColumnIndex("RetailerID");
						int Name =cursorEvents.getColumnIndex("Name");

						int Description =cursorEvents.getColumnIndex("Description");
						int StartDate =cursorEvents.getColumnIndex("StartDate");

						int EndDate =cursorEvents.getColumnIndex("EndDate");
						int StartTime =cursorEvents.getColumnIndex("StartTime");
						int EndTime =cursorEvents.getColumnIndex("EndTime");
						int pdf_link =cursorEvents.getColumnIndex("pdf_link");
						int image_url =cursorEvents.getColumnIndex("image_url");
						int termsAndConditions=cursorEvents.getColumnIndex("terms_and_conditions");
						int attachment=cursorEvents.getColumnIndex("attachment");
						int retailer_name=cursorEvents.getColumnIndex("retailer_name");
						int retailer_logo_url=cursorEvents.getColumnIndex("retailer_logo_url");
						int retailer_logo_square_url=cursorEvents.getColumnIndex("retailer_logo_square_url");

						do {
							Offer offer =new Offer();
							offer.setAttachment(cursorEvents.getString(attachment));
							offer.setDescription(cursorEvents.getString(Description));
							offer.setEnddate(cursorEvents.getString(EndDate));
							offer.setEndTime(cursorEvents.getString(EndTime));
							offer.setImageUrl(cursorEvents.getString(image_url));
							offer.setName(cursorEvents.getString(Name));
							offer.setPdfLink(cursorEvents.getString(pdf_link));
							offer.setRetailerID(cursorEvents.getString(RetailerID));
							offer.setRetailer_logo_square_url(cursorEvents.getString(retailer_logo_square_url));
							offer.setRetailerLogoUrl(cursorEvents.getString(retailer_logo_url));
							offer.setRetailer_name(cursorEvents.getString(retailer_name));
							offer.setSaleId(cursorEvents.getString(SaleID));
							offer.setStartDate(cursorEvents.getString(StartDate));
							offer.setStartTime(cursorEvents.getString(StartTime));
							offer.setTermsAndConditions(cursorEvents.getString(termsAndConditions));


							if(offer!=null){
								offerList.add(offer);
							}
						} while (cursorEvents.moveToNext());
					}
				}
			} catch (Exception e) {
				Log.e("MobilStorageImpl", e.getMessage(), e);
				return null;
			} finally {
				if (cursorEvents != null)
					cursorEvents.close();
			}
		}
		else{
			return null;
		}
		return offerList;
	}

	@Override
	public ArrayList<Offer> getOfferListByRetailerID(String uuid,
			String retailerId) {
		// Returns null when the offers file is missing, because the helper gets a null handle.
		SQLiteDatabase m_db= getDatabase(DBType.PROPERTY_OFFERS.filename.replace("?", uuid));
		ArrayList<Offer> offerList=null;
		try {

			offerList=getOfferListByRetailerID(m_db, retailerId);

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(m_db!=null && m_db.isOpen())m_db.close();
		}
		return offerList;
	}


	@Override
	public ArrayList<Offer> getDistinctRetailerIDs(String uuid) {
		// Reads the sales file, not the offers file; each distinct RetailerID becomes an Offer
		// with only that field set.
		ArrayList<Offer> offerList=new ArrayList<Offer>();
		SQLiteDatabase m_db= getDatabase(DBType.PROPERTY_SALES.filename.replace("?", uuid));
		if (m_db != null ) {

			// SQLite table names ignore case, so "Sales" names the same table the other queries
			// call "sales".
			String sql = "SELECT DISTINCT RetailerID FROM Sales";
			Cursor cursorEvents = m_db.rawQuery(sql, null);

			try {
				if(cursorEvents.getCount()>0){
					if (cursorEvents.moveToFirst()) {
						int RetailerID  = cursorEvents.getColumnIndex("RetailerID");
						do {
							Offer offer =new Offer();
							offer.setRetailerID(cursorEvents.getString(RetailerID));


							if(offer!=null){
								offerList.add(offer);
							}
						} while (cursorEvents.moveToNext());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursorEvents != null)
					cursorEvents.close();
				if (m_db.isOpen())
					m_db.close();
			}
		}

		return offerList;
	}



    /**
     * Templates with "?" are per property, the others are single app-wide files for which
     * replace("?", ...) changes nothing.
     */
    public enum DBType {
        PREFERENCES("Preferences.sqlite"),
        APPLICATION_DETAILS("ApplicationDetails.sqlite"),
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

        /**
         * Always used through getFileStreamPath or openFileOutput, so it is a bare name inside the
         * private files directory.
         */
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
        for(int i = 0; i< offer.size(); i++) {
            Cursor c = db.query("DirectoryItems", null, "DirectoryItemID = ?", new String[]{String.valueOf(offer.get(i).getRetailerID())}, null, null, null);
            try {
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
        db.close();
    }
        return directoryItems;
    }

    @Override
    public ArrayList<Event> getDistinctStartDates(String appUuid) {
        ArrayList<Event> distinctStartDateEvents = new ArrayList<Event>();
        SQLiteDatabase db = getDatabase(DBType.PROPERTY_EVENTS.filename.replace("?", appUuid));
        Cursor c = null;
        if (db != null ) {
            // DISTINCT applies to the pair, so two events with the same start but different ends
            // both appear; the order is by StartDate text, newest first.
            String query = "SELECT DISTINCT StartDate, EndDate FROM Events ORDER BY StartDate DESC";
            c = db.rawQuery(query, null);
            try {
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
                if (db.isOpen()) {
                    db.close();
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
				// One entry for each distinct id, in no guaranteed order.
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
                // Returns the first matching item; an empty result makes get(0) throw, the catch
                // logs it, and null is returned.
                c = db.query("DirectoryItems", null, "DirectoryItemID=?", new String[]{String.valueOf(directoryId)}, null, null, null);
                directory = getDirectoryItems(c);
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
        // Same key text as APPUUID_FOR_LANGUAGE, but in the default preferences rather than the
        // named file.
        editor.putString("uuid for language", appUuid);
        editor.commit();

    }
    public OutputStream  getFlightAlertDataStream() {
        return getOutputStream(DBType.FLIGHT_ALERT_DATA.filename);
    }

    public OutputStream getParseFlightAlertDataStream() {
        // Writes the same file as getProcessFlightAlertDataStream.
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

    public boolean getFlightTrackerData() {

        // The details object is built and then dropped; the result only tells whether the flight
        // tracker file opened as a database.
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
                // The terminal id is passed as text, as selection arguments always are.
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
                // The distinct flag removes repeated names, and the list comes back sorted by
                // Name.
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
            context.openFileInput(filePath).close();
        } catch (FileNotFoundException e){
            doesFileExists = false;
        } catch (IOException e) {
            e.printStackTrace();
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
                // Level is matched with the page id; "name" and "Name" name the same column, since
                // SQLite ignores case in column names.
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
                // Same selection and sort as getDirectoryItemsByTerminalWithSortedOrder, so both
                // return the same items in the same order.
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
            Cursor c = null;
            try {

            // Each Map row adds one layer with its level id, the PDF blob and its type.
            c = db.query("Map", null, null, null, null, null, null);
            if (c.moveToFirst()) {
                int indexLayerName = c.getColumnIndexOrThrow("LayerName");
                int indexLevel = c.getColumnIndexOrThrow("LevelID");
                int indexPdf = c.getColumnIndexOrThrow("PDF");
                int indexType = c.getColumnIndexOrThrow("Type");
                do {
                    String layerName = c.getString(indexLayerName);
                    String level = c.getString(indexLevel);
                    byte[] bytesImage = c.getBlob(indexPdf);
                    String type = c.getString(indexType);

                    propertyMap.addMapLayer(layerName, level, bytesImage, type);
                    Log.d("DATABASE_UTIL", "Name layer: " + layerName + " level: " + level);
                } while (c.moveToNext());
            }
            c.close();

            // The level display names are read after the layers, through the same handle.
            c = db.query("Levels", null, null, null, null, null, null);
            if (c.moveToFirst()) {
                int indexLevelName = c.getColumnIndexOrThrow("DisplayName");
                int indexLevelId = c.getColumnIndexOrThrow("LevelID");
                do {
                    String levelName = c.getString(indexLevelName);
                    String levelID = c.getString(indexLevelId);
                    propertyMap.addLevel(levelID, levelName);

                } while (c.moveToNext());
            }
            } finally {
                if (c != null) {
                    c.close();
                }
                db.close();
            }
        }

        return propertyMap;
    }

    public void setFlight(Flight flight) {
        // Kept only in this object; a new GalbenixStorageImpl starts with no flight.
        this.flight = flight;
    }

    public Flight getFlight() {
        return flight;
    }
}
