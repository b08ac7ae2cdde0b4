package com.galbenix.model.calendars;

/**
 * One calendar the user can show, from the Calendars table of the user database.
 */
public class CalendarType {
	private int id;
	private String name;
	private int width;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
