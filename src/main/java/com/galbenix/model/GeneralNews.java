package com.galbenix.model;

/**
 * A news entry of the user details database, listed through the News getters: the name is the
 * title, the date the short description and the notes the long one.
 */
public class GeneralNews extends News {

	private int id;
	private String name;
	private String type;
	private String date;
	private String notes;
	private String filename;
	private boolean alert;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setAlert(boolean alert) {
		this.alert = alert;
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public String getShortDescription() {
		return date;
	}

	@Override
	public String getLongDescription() {
		return notes;
	}
}
