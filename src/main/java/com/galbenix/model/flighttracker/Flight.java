/*
 * Holds one flight's record (ten strings and an int type) and lets Android move it between
 * components by flattening it into a Parcel. writeToParcel writes the fields in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order, so the two
 * must always change together. The getters and setters read and replace single fields without any
 * checks.
 */
package com.galbenix.model.flighttracker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * type defaults to -1, and the String fields default to "".
 */
public class Flight implements Parcelable {
	private String flightNumber = "";
	/**
	 * Starts at -1 rather than Java's int default of 0; nothing in this class checks or interprets
	 * the value.
	 */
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
	
	/**
	 * Android's unparceling finds this static field by its exact name. createFromParcel hands off
	 * to the Parcel constructor, and newArray only allocates an array of nulls of the requested
	 * size.
	 */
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
	
	/**
	 * Leaves every field at its initializer: empty strings and type -1.
	 */
	public Flight() {
	
	}
	
	/**
	 * Order: flightNumber, type, status, airlineID, airportCode, date, scheduled, estimated,
	 * terminal, gate, claim. It must mirror writeToParcel field for field.
	 */
	public Flight(Parcel source) {
	
		// Each read takes the next value in the parcel, so swapping two reads would not fail; it
		// would silently hand one field's data to another, or misread an int slot as a string.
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
	
		// Zero means the parcel carries no file descriptors.
		return 0;
	}
	
	/**
	 * Any change here must be made to the Parcel constructor too, in the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	
		dest.writeString(flightNumber);
		// The single int sits in the second slot between strings; moving it here without moving
		// readInt in the constructor shifts every later field.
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
	
	public String getFlightNumber() {
		return flightNumber;
	}
	
	/**
	 * Stores the argument exactly as given and overwrites the "" default.
	 */
	public void setFlightNumber(String flightNumber) {
		this.flightNumber = flightNumber;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getAirlineID() {
		return airlineID;
	}
	
	public void setAirlineID(String airlineID) {
		this.airlineID = airlineID;
	}
	
	public String getAirportCode() {
		return airportCode;
	}
	
	public void setAirportCode(String airportCode) {
		this.airportCode = airportCode;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getScheduled() {
		return scheduled;
	}
	
	public void setScheduled(String scheduled) {
		this.scheduled = scheduled;
	}
	
	public String getEstimated() {
		return estimated;
	}
	
	public void setEstimated(String estimated) {
		this.estimated = estimated;
	}
	
	public String getTerminal() {
		return terminal;
	}
	
	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
	
	public String getGate() {
		return gate;
	}
	
	public void setGate(String gate) {
		this.gate = gate;
	}
	
	public String getClaim() {
		return claim;
	}
	
	public void setClaim(String claim) {
		this.claim = claim;
	}
}
