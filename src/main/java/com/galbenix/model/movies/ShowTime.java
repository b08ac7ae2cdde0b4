/*
 * Holds one screening as a flat record: its id, date, display and military time strings, and the
 * movie and theater ids. Only the display time and the theater id are read back.
 */
package com.galbenix.model.movies;

public class ShowTime {

	private int id;
	private String showDate;
	private String showTime;
	private String militaryShowTime;
	private int movieId;
	private int theaterId;

	public ShowTime() {

	}

	public ShowTime(int id, String showDate, String showTime,
			String militaryShowTime, int movieId, int theaterId) {
		this.id = id;
		this.showDate = showDate;
		this.showTime = showTime;
		this.militaryShowTime = militaryShowTime;
		this.movieId = movieId;
		this.theaterId = theaterId;
	}

	public String getShowTime() {
		return showTime;
	}

	public int getTheaterId() {
		return theaterId;
	}
}
