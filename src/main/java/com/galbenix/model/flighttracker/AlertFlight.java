/*
 * Holds one flight alert (a Flight, an alert UUID string, and two int arrays named minutes and
 * parkingAlerts) and carries it across Android Parcels. Setters fill it field by field.
 * writeToParcel and the Parcel constructor must handle the four fields in the same order.
 */
package com.galbenix.model.flighttracker;

import android.os.Parcel;
import android.os.Parcelable;

public class AlertFlight implements Parcelable {
	private Flight flight;
	private String alertUUID;
	private int[] minutes;
	private int[] parkingAlerts;

	public void setParkingAlerts(int[] parkingAlerts) {
		this.parkingAlerts = parkingAlerts;
	}

	public AlertFlight() {
	}

	public Flight getFlight() {
		return flight;
	}

	public void setFlight(Flight flight) {
		this.flight = flight;
	}

	public void setMinutes(int[] minutes) {
		this.minutes = minutes;
	}

	public void setAlertUUID(String alertUUID) {
		this.alertUUID = alertUUID;
	}

	public static final Parcelable.Creator<AlertFlight> CREATOR = new Parcelable.Creator<AlertFlight>() {
		public AlertFlight createFromParcel(Parcel in) {
			return new AlertFlight(in);
		}

		public AlertFlight[] newArray(int size) {
			return new AlertFlight[size];
		}
	};

	/**
	 * Reads in the order writeToParcel writes: flight, minutes, parkingAlerts, alertUUID.
	 * Reordering either side shifts every later field.
	 */
	public AlertFlight(Parcel source) {
		this.flight = source.readParcelable(Flight.class.getClassLoader());
		this.minutes = source.createIntArray();
		this.parkingAlerts = source.createIntArray();
		this.alertUUID = source.readString();
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeParcelable(flight, 0);
		dest.writeIntArray(minutes);
		dest.writeIntArray(parkingAlerts);
		dest.writeString(alertUUID);
	}
}
