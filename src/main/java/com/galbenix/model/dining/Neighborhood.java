/*
 * Holds one neighbourhood of the dining model, with its area and city kept only as ids, and
 * carries it across Android parcels. CREATOR goes through the Parcel constructor into
 * readFromParcel, which must read the fields in the order writeToParcel writes them.
 */
package com.galbenix.model.dining;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A neighbourhood inside a dining city.
 */
public class Neighborhood implements Parcelable {
	private int id;
	/**
	 * The area and city ids let a neighbourhood be matched to its parents without holding City or
	 * Area objects.
	 */
	private int areaId;
	private int cityId;
	private String name;

	public static final Parcelable.Creator<Neighborhood> CREATOR = new Parcelable.Creator<Neighborhood>() {

		@Override
		public Neighborhood createFromParcel(Parcel source) {
			return new Neighborhood(source);
		}

		@Override
		public Neighborhood[] newArray(int size) {
			return new Neighborhood[size];
		}
	};

	public Neighborhood() {
	}

	public Neighborhood(Parcel source) {
		readFromParcel(source);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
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
		// Three ints come in a row: id, areaId, cityId. A reader cannot tell them apart, so a
		// change of order on one side only would swap the values silently.
		dest.writeInt(id);
		dest.writeInt(areaId);
		dest.writeInt(cityId);
		dest.writeString(name);
	}

	public void readFromParcel(Parcel in) {
		id = in.readInt();
		areaId = in.readInt();
		cityId = in.readInt();
		name = in.readString();
	}
}
