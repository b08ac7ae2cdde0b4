/*
 * Holds one event's text fields plus a favourite flag and copies them through a Parcel.
 * writeToParcel writes the ten strings in declaration order followed by the flag as an int, and
 * readFromParcel reads them in that same order, so the two lists must stay aligned. The Parcel
 * constructor and the CREATOR both fill a new instance through readFromParcel.
 */
package com.galbenix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event of the property events database. Parcelable, so that it can be passed to the
 * details screen.
 */
public class Event implements Parcelable {

	private String name;
	private String subDiscription;
	private String thumbnail_Url;
	private String imagUrl;
	/**
	 * Dates and times are separate strings, so nothing here parses them or checks that the end
	 * comes after the start.
	 */
	private String startDate;
	private String endDate;
	private String eventID;
	private String descripion;
	private String startTime;
	private String endTime;
	/**
	 * Defaults to false on a new instance; as the only non-string field it is parceled last.
	 */
	private boolean favourite;

	public Event() {
	}

	public Event(Parcel in) {
		readFromParcel(in);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubDiscription() {
		return subDiscription;
	}

	public void setSubDiscription(String subDiscription) {
		this.subDiscription = subDiscription;
	}

	public String getThumbnail_Url() {
		return thumbnail_Url;
	}

	public void setThumbnail_Url(String thumbnail_Url) {
		this.thumbnail_Url = thumbnail_Url;
	}

	public String getImagUrl() {
		return imagUrl;
	}

	public void setImagUrl(String imagUrl) {
		this.imagUrl = imagUrl;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public String getDescripion() {
		return descripion;
	}

	public void setDescripion(String descripion) {
		this.descripion = descripion;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public boolean isFavourite() {
		return favourite;
	}

	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(subDiscription);
		dest.writeString(thumbnail_Url);
		dest.writeString(imagUrl);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeString(eventID);
		dest.writeString(descripion);
		dest.writeString(startTime);
		dest.writeString(endTime);
		// The flag goes out as an int, true as 1 and false as 0, because readFromParcel treats
		// only 1 as true.
		dest.writeInt(favourite ? 1 : 0);
	}

	/**
	 * Overwrites every field, so it can also refresh an existing instance from a parcel positioned
	 * at an Event's data.
	 */
	public void readFromParcel(Parcel in) {
		name = in.readString();
		subDiscription = in.readString();
		thumbnail_Url = in.readString();
		imagUrl = in.readString();
		startDate = in.readString();
		endDate = in.readString();
		eventID = in.readString();
		descripion = in.readString();
		startTime = in.readString();
		endTime = in.readString();
		// Any value other than 1 reads as false, so a parcel written with 0 restores false.
		favourite = in.readInt() == 1;
	}

	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		@Override
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};
}
