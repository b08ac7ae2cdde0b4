/*
 * Reads job rows and category names from a per-property SQLite file, and looks up retailer names
 * in a per-property directory database. Each database file name comes from a base-class template
 * whose "?" is replaced by the property UUID. getAllJobsList copies each row into a JobItem and
 * reformats the Col3 timestamp for display. It also calls getRetailerNameByRetailrID for any row
 * whose Col5 holds an id. The job, category and retailer queries each open their own connection
 * and close it in finally, so they keep no handle between calls.
 */
package com.ixnedor.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnedor.model.job.JobItem;
import com.galbenix.client.GalbenixStorageImpl;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomStorageImpl extends GalbenixStorageImpl {

	/**
	 * Kept so that the job database path can be resolved with getFileStreamPath inside the app's
	 * private files directory.
	 */
	private Context context;
	/**
	 * Filename template for the job details database; callers put the property UUID in place of
	 * its "?".
	 */
	private final String JOB_DETAILS_DB = GalbenixStorageImpl.DBType.JOB_DETAILS.filename;

	public CustomStorageImpl(Context context) {
		super(context);
		this.context = context;
	}

	public List<JobItem> getAllJobsList(String propertyUUid, String orderBy) {
		File files = context.getFileStreamPath(JOB_DETAILS_DB.replace("?", propertyUUid));

		SQLiteDatabase db = null;
		Cursor c = null;

		SimpleDateFormat sdfOld = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss");
		SimpleDateFormat sdf = new SimpleDateFormat("MMM'.' d");

		List<JobItem> listjobs = new ArrayList<JobItem>();

		try {
			// The flags hold no create bit, so a missing file makes openDatabase throw and the
			// method returns the empty list.
			db = SQLiteDatabase.openDatabase(files.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// orderBy goes straight into the ORDER BY clause; null leaves row order to SQLite.
			c = db.query("Items", null, null, null, null, null, orderBy);
			while (c.moveToNext()) {

				JobItem jobItems = new JobItem();
				// getColumnIndex yields -1 for an absent column, and the later getString on it
				// then throws into the outer catch.
				int columnItemId = c.getColumnIndex("Itemid");
				int columnCol0 = c.getColumnIndex("Col0");
				int columnCol1 = c.getColumnIndex("Col1");
				int columnCol2 = c.getColumnIndex("Col2");
				int columnCol3 = c.getColumnIndex("Col3");
				int columnCol4 = c.getColumnIndex("Col4");
				int columnCol5 = c.getColumnIndex("Col5");

				Date date = null;
				try {
					// Col3 is parsed as a yyyy-MM-dd'T'kk:mm:ss timestamp; if parsing fails, date
					// stays null and the raw text is kept.
					if (c.getString(columnCol3) != null)
						date = sdfOld.parse(c.getString(columnCol3));
				} catch (ParseException e) {

					e.printStackTrace();
				}

				jobItems.setId(c.getString(columnItemId));
				jobItems.setCol0(c.getString(columnCol0));
				jobItems.setCol1(c.getString(columnCol1));
				jobItems.setCol2(c.getString(columnCol2));
				// Parsed dates are shown as the abbreviated month, a period and the day without a
				// leading zero, using the default locale's month names.
				jobItems.setCol3(date != null ? sdf.format(date) : c.getString(columnCol3));
				jobItems.setCol4(c.getString(columnCol4));
				jobItems.setCol5(c.getString(columnCol5));

				// Null, empty or "0" means no retailer and skips the lookup. For any other id,
				// such as "12", a missing or empty name resets Col5 to "0", so later readers see
				// the row as having no retailer.
				if (jobItems.getCol5() != null && !jobItems.getCol5().equalsIgnoreCase("") && !jobItems.getCol5().equalsIgnoreCase("0")) {
					String rName = getRetailerNameByRetailrID(propertyUUid, jobItems.getCol5());

					if (rName != null && rName.length() > 0)
						jobItems.setRetailerName(rName);
					else
						jobItems.setCol5("0");
				}
				listjobs.add(jobItems);

			}
		} catch (Exception e) {
			// Return whatever was read before the failure
			return listjobs;
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return listjobs;
	}

	@Override
	public String getRetailerNameByRetailrID(String uuid, String sales) {
		SQLiteDatabase db = getDatabase(GalbenixStorageImpl.DBType.DIRECTORY.filename.replace("?", uuid));

		String retailerName = null;
		Cursor cursorEvents = null;

		if (null != db) {

			try {
				cursorEvents = db.query("DirectoryItems", new String[] { "Name" }, "DirectoryItemID = ?", new String[] { sales }, null, null, null);

				try {
					if (cursorEvents.getCount() > 0 && cursorEvents.moveToFirst()) {
						int indexDirectoryID = cursorEvents.getColumnIndex("Name");
						retailerName = cursorEvents.getString(indexDirectoryID);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} finally {
				if (cursorEvents != null)
					cursorEvents.close();
				if (db != null)
					db.close();
			}
		}

		return retailerName;
	}

	public List<String> getJobCategories(String propertyUuid) {

		List<String> list = new ArrayList<String>();

		File files = context.getFileStreamPath(JOB_DETAILS_DB.replace("?", propertyUuid));

		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			// Opens with the same flags as getAllJobsList, so a missing file throws here and the
			// method returns null.
			db = SQLiteDatabase.openDatabase(files.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			c = db.query("Categories", new String[] { "Col0" }, null, null, null, null, null);

			// An empty table returns null rather than an empty list, so a non-null result always
			// holds at least one category.
			if (c == null || c.getCount() <= 0) {
				return null;
			}

			c.moveToFirst();

			do {

				int categoriesColmn = c.getColumnIndex("Col0");
				list.add(c.getString(categoriesColmn));

			} while (c.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return list;
	}

	public boolean isDirectoryAvailable(String propUUid) {
		// True when the base class can open the directory database for this property.
		SQLiteDatabase db = getDatabase(GalbenixStorageImpl.DBType.DIRECTORY.filename.replace("?", propUUid));
		return (db != null);
	}

}
