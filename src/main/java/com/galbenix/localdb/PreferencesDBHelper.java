/*
 * Creates and versions the local preferences SQLite database, whose single table records property
 * UUIDs with a time value.
 */
package com.galbenix.localdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galbenix.client.GalbenixStorageImpl;

public class PreferencesDBHelper extends SQLiteOpenHelper {
	public PreferencesDBHelper(Context context) {
		super(context, GalbenixStorageImpl.DBType.PREFERENCES.filename, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist; both columns are NOT NULL, so every
		// insert must supply uuid and time.
		db.execSQL("CREATE TABLE `RecentProperties` (`uuid` TEXT NOT NULL, `time` LONG NOT NULL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and all its stored rows, then recreates it with the same
		// schema as onCreate.
		db.execSQL("DROP TABLE `RecentProperties`;");
		db.execSQL("CREATE TABLE `RecentProperties` (`uuid` TEXT NOT NULL, `time` LONG NOT NULL);");
	}
}
