package com.galbenix.webservice.flighttrackerdb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Coordinates are held as doubles; altitude and speed are held as ints.
 */
public class FlightPosition implements Parcelable {
	private String id = "";
	private int type;
	private double longitude;
	private double latitude;
	private int altitude;
	private int speed;
	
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
	
		dest.writeString(id);
		dest.writeInt(type);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeInt(altitude);
		dest.writeInt(speed);
	}
}
