package com.galbenix.webservice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galbenix.TC2Application;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * A database file downloaded from the content server into the app's files folder. The download
 * is written through createDatabaseOutputStream and then opened with openDatabase.
 */
public abstract class DatabaseHelper {

	private static final String LOG_TAG = DatabaseHelper.class.getSimpleName();

	/**
	 * The app's private files folder, where the downloaded databases are kept.
	 */
	public static final String DATABASE_DIRECTORY = TC2Application.getAppContext().getFilesDir().getAbsolutePath();

	private SQLiteDatabase database;

	/**
	 * The file name in DATABASE_DIRECTORY, or an absolute path.
	 */
	public abstract String getDatabaseName();

	private File getDatabaseFile() {
		String name = getDatabaseName();
		return name.startsWith(File.separator) ? new File(name) : new File(DATABASE_DIRECTORY, name);
	}

	/**
	 * Opens the file again when it is closed. Null when there is no readable database.
	 */
	public SQLiteDatabase getOpenDB() {
		if (database == null || !database.isOpen()) {
			openDatabase();
		}
		return database;
	}

	/**
	 * (Re)opens the database file. A missing file or one that is no database (a failed download)
	 * leaves the helper without a database.
	 */
	public void openDatabase() {
		close();
		File file = getDatabaseFile();
		if (!file.isFile() || file.length() == 0) {
			return;
		}
		try {
			database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
					SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			Log.e(LOG_TAG, "Cannot open " + file, e);
			database = null;
		}
	}

	/**
	 * Closes the database and returns a stream that replaces the file's content.
	 */
	public OutputStream createDatabaseOutputStream() {
		close();
		try {
			return new FileOutputStream(getDatabaseFile());
		} catch (FileNotFoundException e) {
			throw new IllegalStateException("Cannot write " + getDatabaseFile(), e);
		}
	}

	/**
	 * True when there is no database or it holds no table.
	 */
	public boolean isEmpty() {
		SQLiteDatabase db = getOpenDB();
		if (db == null) {
			return true;
		}
		Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name <> 'android_metadata'", null);
		try {
			return !cursor.moveToFirst() || cursor.getInt(0) == 0;
		} finally {
			cursor.close();
		}
	}

	public boolean isTableExists(String tableName) {
		SQLiteDatabase db = getOpenDB();
		return db != null && TC2DBUtils.isTableExists(db, tableName);
	}

	public void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
	}

	/**
	 * Closes the database and deletes its file.
	 */
	public void delete() {
		close();
		getDatabaseFile().delete();
	}
}
