/*
 * Holds one theater's details and carries them across Android parcels. Two constructors build it
 * from values; the shorter one passes a null ticket URL to the longer. The Parcel constructor
 * reads the ten fields in writeToParcel's order and is called from the CREATOR. There are no
 * setters, so an instance does not change after it is built.
 */
package com.galbenix.model.movies;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A theater of the movies database: address, distance in miles, whether it sells tickets online
 * and, when the database has one, its ticket purchase URL. Passed between the movie screens as a
 * Parcelable.
 */
public class MovieTheater implements Parcelable {
	private int id;
	private String name;
	private String address;
	private String city;
	private String state;
	private String zip;
	private String phone;
	/**
	 * Whole miles only, as an int.
	 */
	private int miles;
	private boolean onlineTicketing;
	private String ticketUrl;

	/**
	 * Used when there is no ticket URL; getTicketUrl then returns null.
	 */
	public MovieTheater(int id, String name, String address, String city, String state, String zip,
			String phone, int miles, boolean onlineTicketing) {
		this(id, name, address, city, state, zip, phone, miles, onlineTicketing, null);
	}

	public MovieTheater(int id, String name, String address, String city, String state, String zip,
			String phone, int miles, boolean onlineTicketing, String ticketUrl) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.phone = phone;
		this.miles = miles;
		this.onlineTicketing = onlineTicketing;
		this.ticketUrl = ticketUrl;
	}

	public MovieTheater(Parcel in) {
		id = in.readInt();
		name = in.readString();
		address = in.readString();
		city = in.readString();
		state = in.readString();
		zip = in.readString();
		phone = in.readString();
		miles = in.readInt();
		// Parcel has no boolean call here, so the flag travels as an int. Any non-zero value reads
		// back as true, so 1 becomes true and 0 becomes false.
		onlineTicketing = in.readInt() != 0;
		ticketUrl = in.readString();
	}

	public static final Parcelable.Creator<MovieTheater> CREATOR = new Parcelable.Creator<MovieTheater>() {
		public MovieTheater createFromParcel(Parcel in) {
			return new MovieTheater(in);
		}

		public MovieTheater[] newArray(int size) {
			return new MovieTheater[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(city);
		dest.writeString(state);
		dest.writeString(zip);
		dest.writeString(phone);
		dest.writeInt(miles);
		dest.writeInt(onlineTicketing ? 1 : 0);
		// writeString accepts null and readString returns it as null, so a theater without a URL
		// keeps null after the round trip.
		dest.writeString(ticketUrl);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public int getMiles() {
		return miles;
	}

	public boolean isOnlineTicketing() {
		return onlineTicketing;
	}

	public String getTicketUrl() {
		return ticketUrl;
	}
}
