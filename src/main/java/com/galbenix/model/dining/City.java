/*
 * Holds one city of the dining model and carries it across Android parcels, with its parent area
 * kept only as an id. CREATOR builds a City through the Parcel constructor, which runs
 * readFromParcel, so readFromParcel and writeToParcel must walk the same fields in the same order.
 */
package com.galbenix.model.dining;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city inside a dining area.
 */
public class City implements Parcelable {
	private int id;
	/**
	 * Id of the area this city belongs to. It is parcelled between id and name.
	 */
	private int areaId;
	private String name;

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {

		@Override
		public City createFromParcel(Parcel source) {
			return new City(source);
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};

	public City() {
	}

	public City(Parcel source) {
		readFromParcel(source);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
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
		// Both ints come first, so swapping id and areaId on one side only would raise no error;
		// the two values would just trade places.
		dest.writeInt(id);
		dest.writeInt(areaId);
		dest.writeString(name);
	}

	public void readFromParcel(Parcel in) {
		id = in.readInt();
		areaId = in.readInt();
		name = in.readString();
	}
}
