package com.galbenix.webservice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;

/**
 * The version a downloaded database carries in its Metadata table (older files: a Version
 * table), column Version.
 */
public class MetadataTable {

	private static final String[] TABLES = { "Metadata", "Version" };

	/**
	 * Returns the version of the stored database file, or -1 when the file, the table or a
	 * numeric version is missing.
	 */
	public static int getVersion(TC2Application app, String dbFileName) {
		SQLiteDatabase db = GalbenixStorageImpl.getDatabaseStatic(app, dbFileName);
		if (db == null) {
			return -1;
		}
		try {
			for (String table : TABLES) {
				// Table names are matched ignoring case; a missing table throws.
				Cursor cursor;
				try {
					cursor = db.query(table, new String[] { "Version" }, null, null, null, null, null);
				} catch (SQLiteException e) {
					continue;
				}
				try {
					if (cursor.moveToFirst() && !cursor.isNull(0)) {
						return Integer.parseInt(cursor.getString(0).trim());
					}
				} finally {
					cursor.close();
				}
			}
		} catch (NumberFormatException e) {
			Log.e("MetadataTable", "No numeric version in " + dbFileName, e);
		} finally {
			db.close();
		}
		return -1;
	}
}
