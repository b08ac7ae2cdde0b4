/*
 * Holds a visitor's names, date and source as strings plus two int fields, with no logic.
 */
package com.galbenix.model;

/**
 * A visitor (guest or contractor) announced for the user.
 */
public class Visitor {

	/**
	 * id and type have setters but no getters here; type is a bare int with no mapping to guest or
	 * contractor in this class.
	 */
	private int id;
	private int type;
	private String date;
	private String firstName;
	private String lastName;
	private String source;

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
