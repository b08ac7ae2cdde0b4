package com.galbenix.model.dining;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A dining area of the reservation service.
 */
public class Area implements Parcelable {
	private int id;
	private String name;

	public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {

		@Override
		public Area createFromParcel(Parcel source) {
			return new Area(source);
		}

		@Override
		public Area[] newArray(int size) {
			return new Area[size];
		}
	};

	public Area() {
	}

	public Area(Parcel source) {
		readFromParcel(source);
	}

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
		dest.writeString(name);
	}

	public void readFromParcel(Parcel in) {
		id = in.readInt();
		name = in.readString();
	}
}
