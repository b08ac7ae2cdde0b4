package com.galbenix.model.calendars;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event of one calendar. Subclasses parcel these fields first, then their own.
 */
public abstract class CalendarEvent implements Parcelable {
	private int id;
	private long date;
	private String name;
	private String notes;
	private String type;

	public CalendarEvent() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the parcel layout; readFromParcel reads it back in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeLong(date);
		dest.writeString(name);
		dest.writeString(notes);
		dest.writeString(type);
	}

	public void readFromParcel(Parcel in) {
		id = in.readInt();
		date = in.readLong();
		name = in.readString();
		notes = in.readString();
		type = in.readString();
	}
}
