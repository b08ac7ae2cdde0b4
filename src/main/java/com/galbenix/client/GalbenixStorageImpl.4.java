package com.galbenix.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.Log;
import com.galbenix.lang.Eula;
import com.galbenix.lang.PropertyGraphics;
import com.galbenix.model.GeneralNews;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.Visitor;
import com.galbenix.model.WebCamera;
import com.galbenix.model.calendars.CalendarType;
import com.galbenix.model.valet.ServiceRecurrence;
import com.galbenix.model.valet.ValetService;
import com.galbenix.model.valet.Vehicle;
import com.galbenix.utils.PaddingBitmap;
import com.galbenix.webservice.TC2DBUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation class for Storage access.
 */
public class GalbenixStorageImpl implements GalbenixStorage
{	
	// Constants
	private static final String LOG_TAG = GalbenixStorageImpl.class.getSimpleName();
	// Application context reference
private Context context;
	
	// Cached models
	private PropertyGraphics propertyGraphics;
	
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
		PaddingBitmap newBitmap = null;
		Bitmap mBitmap = null;
		if(data != null)
		{
			ByteArrayInputStream byteInStream = new ByteArrayInputStream(data);
			Rect padding = new Rect();
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize=2;
				try{
					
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
				if(mBitmap != null)
					newBitmap = new PaddingBitmap(padding, mBitmap);
		}
		
		return newBitmap;		
	}
	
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
		
		return serviceList.values();
	}
	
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
		return getOutputStream(DBType.APPLICATION_DETAILS.filename);
	}
	
	// Property directory 
	public OutputStream getDirectoryStream(String propertyUuid)
	{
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
		return getOutputStream(DBType.JOB_DETAILS.filename.replace("?", propertyUuid));
	}
	
	public OutputStream getFBDetailsStream(String propertyUuid) 
	{
		return getOutputStream(DBType.FACEBOOK.filename.replace("?", propertyUuid));
	}
	public OutputStream getSFDetailsStream(String propertyUuid,String socialfeed) 
	{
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
		return getOutputStream(DBType.AUTHENTICATION_DETAILS.filename);
	}
	
	// User details
	public OutputStream getUserDetailsStream()
	{
		return getOutputStream(DBType.USER_DETAILS.filename);
	}
	
	// User graphics
	public OutputStream getUserGraphicsStream()
	{
		return getOutputStream(DBType.USER_GRAPHICS.filename);
	}
	
	// Movies for active property
	public OutputStream getPropertyMoviesStream(String propertyUuid)
	{
		return getOutputStream(DBType.PROPERTY_MOVIES.filename
				.replace("?", propertyUuid));
	}
	
	// Maps for active property
	public OutputStream getPropertyMapStream(String propertyUuid) 
	{
		return getOutputStream(DBType.PROPERTY_MAPS.filename
				.replace("?", propertyUuid));
	}

	// Dynamic list for active property
	public OutputStream getDynamicListStream(String propertyUuid) 
	{
		return getOutputStream(DBType.DYNAMIC_LIST.filename
				.replace("?", propertyUuid));
	}
	
	// Helper method to get the output stream for given filename
	private OutputStream getOutputStream(String filename) {
		FileOutputStream fos = null;
		try
		{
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
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("autologin", false);
	}

	@Override
	public boolean isEulaAccepted() {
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
		return PreferenceManager.getDefaultSharedPreferences(context).getString("username", "");
	}

	public void setLastUserUuid(String userUuid)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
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
		return PreferenceManager.getDefaultSharedPreferences(context).getString("password", "");
	}

	@Override
	public void setLastPropertyUuid(String propertyUuid)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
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
		return getOutputStream(DBType.PROPERTY_GRAPHICS.filename.replace("?", propertyUuid));
	}
	
	@Override
	public PropertyGraphics getPropertyGraphics(String propertyUuid)
	{
		PropertyGraphics propertyGraphics = null;
		
		if (propertyUuid != null)
		{
			File propFile = context.getFileStreamPath(DBType.PROPERTY_GRAPHICS.filename.replace("?", propertyUuid));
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
	
}
