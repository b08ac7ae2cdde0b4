/*
 * Groups the times of one movie at one theater so that ShowTimeList can merge entries sharing that
 * pair.
 */
package com.galbenix.model.movies;

import java.util.ArrayList;
import java.util.List;

public class ShowTimeEx {
	private int movieId;
	private int theaterId;
	private List<MovieTime> allTime;

	/**
	 * Leaves both ids at 0 and starts with an empty time list.
	 */
	public ShowTimeEx() {
		setAllTime(new ArrayList<MovieTime>());
	}

	public ShowTimeEx(String showDate, String showTime,
			String militaryShowTime, int movieId, int theaterId) {
		this.movieId = movieId;
		this.theaterId = theaterId;
		allTime = new ArrayList<MovieTime>();
		allTime.add(new MovieTime(showDate, showTime, militaryShowTime));
	}

	public int getMovieId() {
		return movieId;
	}

	public int getTheaterId() {
		return theaterId;
	}

	public List<MovieTime> getAllTime() {
		return allTime;
	}

	public void setAllTime(List<MovieTime> allTime) {
		this.allTime = allTime;
	}

	/**
	 * Compares only the movie and theater ids and ignores the times; ShowTimeList relies on this
	 * to find the entry to merge into.
	 */
	public boolean equalsMovieTheater(ShowTimeEx obj) {
		return ((this.movieId == obj.getMovieId()) && (this.theaterId == obj
				.getTheaterId()));
	}
}
