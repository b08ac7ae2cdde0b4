package com.galbenix.model.parking;

/**
 * A terminal of the parking availability database. The id is 1-based and picks the terminal's
 * logo and colours.
 */
public class Terminal {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
