/*
 * Carries an amenity's id, name, display order and description as strings, with parcel support so
 * it can be passed between components. writeToParcel and readFromParcel both use the order id,
 * name, displayOrder, description; a mismatch would shift every later value into the wrong field.
 */
package com.galbenix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An amenity of the property, from GetAmenities.
 */
public class AmenityXml implements Parcelable {

	private String id;
	private String name;
	/**
	 * displayOrder and description have setters but no getters here; they are still written to and
	 * read from the parcel.
	 */
	private String displayOrder;
	private String description;

	public AmenityXml() {
	}

	public AmenityXml(Parcel in) {
		readFromParcel(in);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(displayOrder);
		dest.writeString(description);
	}

	public void readFromParcel(Parcel in) {
		id = in.readString();
		name = in.readString();
		displayOrder = in.readString();
		description = in.readString();
	}

	public static final Parcelable.Creator<AmenityXml> CREATOR = new Parcelable.Creator<AmenityXml>() {
		@Override
		public AmenityXml createFromParcel(Parcel in) {
			return new AmenityXml(in);
		}

		@Override
		public AmenityXml[] newArray(int size) {
			return new AmenityXml[size];
		}
	};
}
