package com.dorvofen.analytics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/** Class for caching Analytic events in a {@link SQLiteDatabase} */
class AnalyticsProvider implements AnalyticsCache {

    /**
     * Every database access below holds this monitor, so each open, use and close pair runs as one
     * unit.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private final Boolean mLock = true;

    /**
     * Opens a connection to the database
     *
     * @param context
     *            Context of the calling application
     */
    private void openDatabase(Context context) {
        // The helper and connection are created lazily and reused only until closeDatabase clears
        // them.
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(context);
        }
        if (mDb == null) {
            mDb = mDbHelper.getWritableDatabase();
        }
    }

    /** Closes the connection to the database */
    private void closeDatabase() {
        // Fields are nulled after closing so the next openDatabase call reopens instead of using a
        // closed handle.
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
        if (mDbHelper != null) {
            mDbHelper.close();
            mDbHelper = null;
        }
    }

    @Override
    public boolean addEvent(Context context, AnalyticEvent event) {
        boolean success = false;
        if (event != null) {
            // Open, insert and close run inside the monitor, so another thread's closeDatabase
            // cannot close the connection mid-insert.
            synchronized (mLock) {
                openDatabase(context);
                long id = mDb.insert("analytic_events", null,
                        event.toAnalyticContentValues());
                closeDatabase();

                // SQLiteDatabase.insert returns -1 on failure, so any non-negative row id counts
                // as success.
                success = (id >= 0);
            }
        }

        return success;
    }

    @Override
    public ArrayList<AnalyticEvent> getAllEvents(Context context) {
        ArrayList<AnalyticEvent> events = null;

        synchronized (mLock) {
            openDatabase(context);
            Cursor c = mDb.query("analytic_events",
                    Contracts.AnalyticEventsEntry.PROJECTION, null, null, null, null, null);
            events = AnalyticsProvider.convertCursorToEventArrayList(c);
            c.close();
            closeDatabase();
        }

        return events;
    }

    @Override
    public long getCacheSize(Context context) {
        synchronized (mLock) {
            openDatabase(context);

            String sql = "SELECT COUNT(*) FROM analytic_events";
            SQLiteStatement statement = mDb.compileStatement(sql);
            long value = statement.simpleQueryForLong();
            statement.close();

            closeDatabase();

            return value;
        }
    }

    @Override
    public boolean removeAllEvents(Context context) {
        // The count is taken in its own locked step. The result is true only when the delete
        // removes exactly that many rows.
        long rows = getCacheSize(context);

        synchronized (mLock) {
            openDatabase(context);
            long rowsAffected = mDb.delete("analytic_events", null, null);
            closeDatabase();

            return rowsAffected == rows;
        }
    }

    /**
     * Converts a {@link Cursor} to an {@link ArrayList<AnalyticEvent>}. Caller is responsible for
     * making sure the cursor is closed.
     *
     * @param c
     *            The cursor to convert to an ArrayList
     * @return An {@link ArrayList} containing the {@link AnalyticEvent} objects from the database.
     *         Null if a null cursor is passed in.
     */
    public static ArrayList<AnalyticEvent> convertCursorToEventArrayList(Cursor c) {
        if (c == null) {
            return null;
        }

        ArrayList<AnalyticEvent> data = new ArrayList<AnalyticEvent>();
        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // an empty list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            data.add(new AnalyticEvent(c));
            c.moveToNext();
        }

        return data;
    }

    /**
     * Database helper class for creating a new {@link SQLiteDatabase}
     */
    static class DatabaseHelper extends SQLiteOpenHelper {

        /** Creates a new database helper object */
        DatabaseHelper(final Context context) {
            // Changing this version number runs onUpgrade or onDowngrade, which discard every
            // cached event.
            super(context, "dorvofen_alerts.db", null, 1);
        }

        /** Creates the SQLite database tables */
        @Override
        public void onCreate(final SQLiteDatabase db) {
            // Creates the analytic events table
            db.execSQL("CREATE TABLE analytic_events (_id INTEGER PRIMARY KEY,endpoint TEXT,body TEXT,event_type INTEGER,session_id TEXT,eventname TEXT,parameters TEXT);");
        }

        /**
         * Any schema version change drops the cached events rather than migrating them.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Simply drops and recreates the table
            db.execSQL("DROP TABLE IF EXISTS analytic_events");
            this.onCreate(db);
        }

        @Override
        public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Without this override SQLiteOpenHelper throws on a downgrade. Here it is handled the
            // same way as an upgrade.
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
