package com.galbenix.model.flighttracker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An airport from the flight tracker database.
 */
public class Airport implements Parcelable {
	private String code;
	private String city;

	public static final Parcelable.Creator<Airport> CREATOR = new Parcelable.Creator<Airport>() {

		@Override
		public Airport createFromParcel(Parcel source) {
			return new Airport(source);
		}

		@Override
		public Airport[] newArray(int size) {
			return new Airport[size];
		}
	};

	public Airport() {
	}

	public Airport(Parcel source) {
		readFromParcel(source);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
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
		dest.writeString(code);
		dest.writeString(city);
	}

	public void readFromParcel(Parcel in) {
		code = in.readString();
		city = in.readString();
	}
}
