package com.galbenix.webservice.moviesdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbenix.webservice.DatabaseHelper;

/**
 * Local database helper for the Movies database.
 * 
 */
public class MoviesDatabaseHelper extends DatabaseHelper {

	// Database name
	@Override
	public String getDatabaseName() {
		// Name of the local database that holds the Movies, DailyShowtimes, Theaters and Screens
		// tables queried below.
		return "MoviesDB";
	}

	/**
	 * Return a list of movie titles, ids, ratings, etc.
	 * 
	 * @return Cursor
	 */
	public Cursor getMovies() {
		// Rows are sorted by title. The caller owns the returned cursor and must close it.
		SQLiteDatabase db = getOpenDB();
		Cursor mCursor = db.query("Movies", null, null, null, null, null,
				"title", null);
		return mCursor;
	}

	/**
	 * Returns showtimes for a movie on a theater.
	 * 
	 * @param movieId
	 * @param theaterId
	 * @return Cursor
	 */
	public Cursor getDailyShowtimes(int movieId, Integer theaterId) {
		// A null theaterId drops the theater filter, so the movie's showtimes at every theater are
		// returned. Both ids are bound as strings.
		String selection = "movie_id=?";
		String[] selectionArgs;
		if (theaterId != null) {
			selection += " AND theater_id=?";
			selectionArgs = new String[] { String.valueOf(movieId),
					String.valueOf(theaterId) };
		} else {
			selectionArgs = new String[] { String.valueOf(movieId) };
		}

		SQLiteDatabase db = getOpenDB();
		Cursor mCursor = db.query("DailyShowtimes", null, selection,
				selectionArgs, null, null, null, null);
		return mCursor;
	}

	/**
	 * Returns all theaters.
	 * 
	 * @return Cursor
	 */
	public Cursor getTheaters() {
		SQLiteDatabase db = getOpenDB();
		Cursor mCursor = db.query("Theaters", null, null, null, null, null,
				null, null);
		return mCursor;
	}

	/**
	 * Returns one theater.
	 * 
	 * @param id
	 * @return Cursor
	 */
	public Cursor getTheater(int id) {
		SQLiteDatabase db = getOpenDB();
		Cursor mCursor = db.query("Theaters", null, "theater_id=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		return mCursor;
	}

	/**
	 * Returns movies playing at a theater.
	 * 
	 * @param theaterId
	 * @return Cursor
	 */
	public Cursor getMoviesByTheater(int theaterId) {
		// The left join keeps screens that have no matching Movies row. Their movie columns are
		// null, and SQLite sorts those rows first. theaterId is an int, so it is appended as a
		// bare number.
		String sql = "select * from Screens left join Movies on "
				+ "Screens.movie_id=Movies.movie_id " + "where Screens.theater_id="
				+ theaterId + " order by Movies.title";
		SQLiteDatabase db = getOpenDB();
		Cursor mCursor = db.rawQuery(sql, null);
		return mCursor;
	}

	/**
	 * Returns movies by genre.
	 * 
	 * @param genre
	 * @return Cursor
	 */
	public Cursor getMoviesByGenre(String genre) {
		SQLiteDatabase db = getOpenDB();
		Cursor mCursor = db.query("Movies", null, "genre=?",
				new String[] { genre }, null, null, "title", null);
		return mCursor;
	}

	/**
	 * Returns a list of genres and the number of movies in each genre.
	 * 
	 * @return Cursor
	 */
	public Cursor getGenres() {
		SQLiteDatabase db = getOpenDB();
		// count(0) counts every row in a genre and is returned as the column "count". Movies with
		// a null genre form one group.
		Cursor mCursor = db.query("Movies", new String[] { "genre",
				"count(0) as count" }, null, null, "genre", null, null, null);
		return mCursor;
	}

}
