package com.galbenix.model.flowers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A kind of place flowers are delivered to.
 */
public class Location implements Parcelable {
	private String id;
	private String description;

	public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {

		@Override
		public Location createFromParcel(Parcel source) {
			return new Location(source);
		}

		@Override
		public Location[] newArray(int size) {
			return new Location[size];
		}
	};

	public Location() {
	}

	public Location(Parcel source) {
		readFromParcel(source);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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
		dest.writeString(id);
		dest.writeString(description);
	}

	public void readFromParcel(Parcel in) {
		id = in.readString();
		description = in.readString();
	}
}
