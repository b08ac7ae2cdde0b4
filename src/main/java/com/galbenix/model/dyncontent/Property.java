/*
 * Holds one property of the property list and carries it across parcels: ids, name, address parts,
 * phone, photo URL, coordinates and three flags for map, graphics and details. CREATOR and the
 * Parcel constructor both read through readFromParcel, which must match writeToParcel field for
 * field. Redirect nests a Property in its own parcel through this CREATOR.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A property (mall) of the property list.
 */
public class Property implements Parcelable {

	/**
	 * id and uuid are separate string fields, and each is set on its own.
	 */
	private String id;
	private String uuid;
	private String name;
	private String address;
	private String city;
	private String state;
	private String zip;
	private String phoneNumber;
	private String photoUrl;
	/**
	 * The coordinates are 0.0 until set, so a property with no location parcels and reads back as
	 * 0.0, 0.0.
	 */
	private double latitude;
	private double longitude;
	private boolean hasMap;
	private boolean hasGraphics;
	private boolean hasDetails;

	public Property() {
	}

	public Property(Parcel in) {
		readFromParcel(in);
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setHasMap(boolean hasMap) {
		this.hasMap = hasMap;
	}

	public void setHasGraphics(boolean hasGraphics) {
		this.hasGraphics = hasGraphics;
	}

	public void setHasDetails(boolean hasDetails) {
		this.hasDetails = hasDetails;
	}

	public boolean hasGraphics() {
		return hasGraphics;
	}

	public boolean hasDetails() {
		return hasDetails;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// There are fourteen fields in a fixed order: nine strings, two doubles and three flags.
		// readFromParcel reads the same order, and any change must be made on both sides together.
		dest.writeString(id);
		dest.writeString(uuid);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(city);
		dest.writeString(state);
		dest.writeString(zip);
		dest.writeString(phoneNumber);
		dest.writeString(photoUrl);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		// Each flag is written as the int 1 or 0. readFromParcel counts only 1 as true, so any
		// other value reads back as false.
		dest.writeInt(hasMap ? 1 : 0);
		dest.writeInt(hasGraphics ? 1 : 0);
		dest.writeInt(hasDetails ? 1 : 0);
	}

	public void readFromParcel(Parcel in) {
		id = in.readString();
		uuid = in.readString();
		name = in.readString();
		address = in.readString();
		city = in.readString();
		state = in.readString();
		zip = in.readString();
		phoneNumber = in.readString();
		photoUrl = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		hasMap = in.readInt() == 1;
		hasGraphics = in.readInt() == 1;
		hasDetails = in.readInt() == 1;
	}

	/**
	 * readParcelable in Redirect finds this CREATOR to rebuild the nested Property.
	 */
	public static final Parcelable.Creator<Property> CREATOR = new Parcelable.Creator<Property>() {
		@Override
		public Property createFromParcel(Parcel in) {
			return new Property(in);
		}

		@Override
		public Property[] newArray(int size) {
			return new Property[size];
		}
	};
}
