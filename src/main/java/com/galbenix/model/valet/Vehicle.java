/*
 * Holds a registered vehicle and carries it across Android parcels. The Parcel constructor reads
 * two ints and five strings in writeToParcel's exact order: id, color, license, make, makeId,
 * model, parkingSpace. The CREATOR calls it. An empty instance is otherwise filled through the
 * setters. makeId and parkingSpace have setters but no getters here, yet both are parcelled.
 */
package com.galbenix.model.valet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A vehicle the user has registered for valet service (a row of ValetVehicles). Passed to
 * ScheduleVehicleActivity as a Parcelable.
 */
public class Vehicle implements Parcelable {
	private int id;
	private String color;
	private String license;
	private String make;
	/**
	 * A numeric id kept beside the make's text. It is parcelled as an int between make and model.
	 */
	private int makeId;
	private String model;
	private String parkingSpace;

	public Vehicle() {
	}

	public Vehicle(Parcel in) {
		id = in.readInt();
		color = in.readString();
		license = in.readString();
		make = in.readString();
		makeId = in.readInt();
		model = in.readString();
		parkingSpace = in.readString();
	}

	/**
	 * Android finds this static field by name when it unparcels a Vehicle.
	 */
	public static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle>() {
		public Vehicle createFromParcel(Parcel in) {
			return new Vehicle(in);
		}

		public Vehicle[] newArray(int size) {
			return new Vehicle[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(color);
		dest.writeString(license);
		dest.writeString(make);
		dest.writeInt(makeId);
		dest.writeString(model);
		dest.writeString(parkingSpace);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public void setMakeId(int makeId) {
		this.makeId = makeId;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setParkingSpace(String parkingSpace) {
		this.parkingSpace = parkingSpace;
	}
}
