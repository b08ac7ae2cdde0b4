package com.galbenix.webservice.flighttrackerdb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * type defaults to -1, and the String fields default to "".
 */
public class Flight implements Parcelable {
	private String flightNumber = "";
	private int type = -1;
	private String status = "";
	private String airlineID = "";
	private String airportCode = "";
	private String date = "";
	private String scheduled = "";
	private String estimated = "";
	private String terminal = "";
	private String gate = "";
	private String claim = "";
	
	public static final Parcelable.Creator<Flight> CREATOR = new Parcelable.Creator<Flight>() {
		
		@Override
		public Flight createFromParcel(Parcel source) {
		
			return new Flight(source);
		}
		
		@Override
		public Flight[] newArray(int size) {
		
			return new Flight[size];
		}
	};
	
	public Flight() {
	
	}
	
	/**
	 * Order: flightNumber, type, status, airlineID, airportCode, date, scheduled, estimated,
	 * terminal, gate, claim. It must mirror writeToParcel field for field.
	 */
	public Flight(Parcel source) {
	
		flightNumber = source.readString();
		type = source.readInt();
		status = source.readString();
		airlineID = source.readString();
		airportCode = source.readString();
		date = source.readString();
		scheduled = source.readString();
		estimated = source.readString();
		terminal = source.readString();
		gate = source.readString();
		claim = source.readString();
	}
	
	@Override
	public int describeContents() {
	
		return 0;
	}
	
	/**
	 * Any change here must be made to the Parcel constructor too, in the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	
		dest.writeString(flightNumber);
		dest.writeInt(type);
		dest.writeString(status);
		dest.writeString(airlineID);
		dest.writeString(airportCode);
		dest.writeString(date);
		dest.writeString(scheduled);
		dest.writeString(estimated);
		dest.writeString(terminal);
		dest.writeString(gate);
		dest.writeString(claim);
	}
}
