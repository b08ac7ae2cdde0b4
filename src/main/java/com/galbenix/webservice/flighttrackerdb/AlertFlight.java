/*
 * Carries a Flight, two int arrays and an alert UUID between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, flight,
 * minutes, parkingAlerts, alertUUID, or values land in the wrong fields. CREATOR is how the
 * platform rebuilds instances from a Parcel.
 */
package com.galbenix.webservice.flighttrackerdb;

import android.os.Parcel;
import android.os.Parcelable;

import com.galbenix.model.flighttracker.Flight;

public class AlertFlight implements Parcelable {
	
	private Flight flight;
	private int[] minutes;
	private int[] parkingAlerts;
	private String alertUUID;
	
	public static final Parcelable.Creator<AlertFlight> CREATOR = new Parcelable.Creator<AlertFlight>() {
		
		@Override
		public AlertFlight createFromParcel(Parcel source) {
		
			return new AlertFlight(source);
		}
		
		@Override
		public AlertFlight[] newArray(int size) {
		
			return new AlertFlight[size];
		}
		
	};
	
	public AlertFlight() {
	
	}
	
	public AlertFlight(Parcel source) {
	
		// Flight's class loader lets the platform find Flight's creator.
		flight = source.readParcelable(Flight.class.getClassLoader());
		minutes = source.createIntArray();
		parkingAlerts = source.createIntArray();
		alertUUID = source.readString();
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
