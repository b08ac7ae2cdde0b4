/*
 * A list of per-movie, per-theater time groups whose add merges an entry into an existing one for
 * the same pair, and which answers time lookups by pair or by movie.
 */
package com.galbenix.model.movies;

import java.util.ArrayList;
import java.util.List;

public class ShowTimeList extends ArrayList<ShowTimeEx> {

	/**
	 * Scans in order and returns the first match's own time list, not a copy, or null when the
	 * pair is absent.
	 */
	public List<MovieTime> getMovieTime(int movieId, int theaterId) {
		for (ShowTimeEx showTime : this) {
			if ((showTime.getTheaterId() == theaterId)
					&& (showTime.getMovieId() == movieId)) {
				return showTime.getAllTime();
			}
		}
		return null;
	}

	/**
	 * Gathers the movie's times across all theaters into a new list; it is empty, not null, when
	 * nothing matches.
	 */
	public List<MovieTime> getMovieTimeByMovieId(int movieId) {
		List<MovieTime> movieTimeList = new ArrayList<MovieTime>();
		for (ShowTimeEx showTime : this) {
			if (showTime.getMovieId() == movieId) {
				movieTimeList.addAll(showTime.getAllTime());
			}
		}
		return movieTimeList;
	}

	public boolean containsMovieTheater(ShowTimeEx object) {
		for (ShowTimeEx showTime : this) {
			if (showTime.equalsMovieTheater(object)) {
				return true;
			}
		}
		return false;
	}

	// An entry for an already listed movie/theater pair merges its times into the existing entry.
	@Override
	public boolean add(ShowTimeEx object) {
		if (containsMovieTheater(object)) {
			List<MovieTime> movieTimes = getMovieTime(object.getMovieId(),
					object.getTheaterId());
			// The lookup cannot be null because containsMovieTheater just found the pair; merging
			// an empty time list returns false.
			return movieTimes.addAll(object.getAllTime());
		} else {
			return super.add(object);
		}
	}

}
