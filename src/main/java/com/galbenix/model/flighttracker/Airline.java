/*
 * Holds an airline's id, name and two logo URLs as strings and carries them across parcels.
 * CREATOR calls the Parcel constructor, which calls readFromParcel, so the read order must mirror
 * writeToParcel.
 */
package com.galbenix.model.flighttracker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An airline from the flight tracker database.
 */
public class Airline implements Parcelable {
	private String id;
	private String name;
	/**
	 * logoURL and squareLogoURL are separate strings, each set on its own and each parcelled.
	 */
	private String logoURL;
	private String squareLogoURL;

	public static final Parcelable.Creator<Airline> CREATOR = new Parcelable.Creator<Airline>() {

		@Override
		public Airline createFromParcel(Parcel source) {
			return new Airline(source);
		}

		@Override
		public Airline[] newArray(int size) {
			return new Airline[size];
		}
	};

	public Airline() {
	}

	public Airline(Parcel source) {
		readFromParcel(source);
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

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	public void setSquareLogoURL(String squareLogoURL) {
		this.squareLogoURL = squareLogoURL;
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
		// Four strings come in order, id first. A reorder on one side only would move values
		// between fields with no error, so the name could end up in id.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(logoURL);
		dest.writeString(squareLogoURL);
	}

	public void readFromParcel(Parcel in) {
		id = in.readString();
		name = in.readString();
		logoURL = in.readString();
		squareLogoURL = in.readString();
	}
}
