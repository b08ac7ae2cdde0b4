/*
 * Holds one position report and parcels it for passing between Android components. The report is
 * an id string, an int type, longitude and latitude doubles, and altitude and speed ints.
 * writeToParcel and the Parcel constructor use the same field order and the same type at each
 * position. The numeric fields start at Java's defaults of 0.
 */
package com.galbenix.model.flighttracker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Coordinates are held as doubles; altitude and speed are held as ints.
 */
public class FlightPosition implements Parcelable {
	private String id = "";
	/**
	 * Defaults to 0, unlike Flight's type, which starts at -1.
	 */
	private int type;
	private double longitude;
	private double latitude;
	private int altitude;
	private int speed;
	
	/**
	 * Lets Android rebuild positions from a parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<FlightPosition> CREATOR = new Parcelable.Creator<FlightPosition>() {
		
		@Override
		public FlightPosition createFromParcel(Parcel source) {
		
			return new FlightPosition(source);
		}
		
		@Override
		public FlightPosition[] newArray(int size) {
		
			return new FlightPosition[size];
		}
	};
	
	public FlightPosition() {
	
	}
	
	/**
	 * Order: id, type, longitude, latitude, altitude, speed. The read types must match the written
	 * types at each position.
	 */
	public FlightPosition(Parcel source) {
	
		id = source.readString();
		type = source.readInt();
		// Both coordinates are doubles, so swapped reads would not fail. A point written as
		// longitude -0.1 then latitude 51.5 would come back with its axes silently exchanged.
		longitude = source.readDouble();
		latitude = source.readDouble();
		altitude = source.readInt();
		speed = source.readInt();
	}
	
	@Override
	public int describeContents() {
	
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	
		// Must keep the constructor's order: string, int, double, double, int, int.
		dest.writeString(id);
		dest.writeInt(type);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeInt(altitude);
		dest.writeInt(speed);
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public int getAltitude() {
		return altitude;
	}
	
	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}
	
	public int getSpeed() {
		return speed;
	}
	
	public void setSpeed(int speed) {
		this.speed = speed;
	}
}
