/*
 * Carries one showing's date, display time and military time string, and can be written to an
 * Android Parcel and rebuilt from it through CREATOR.
 */
package com.galbenix.model.movies;

import android.os.Parcel;
import android.os.Parcelable;

public class MovieTime implements Parcelable {
	private String date;
	private String time;
	private String militaryTime;

	public MovieTime() {

	}

	/**
	 * Reads the three strings in the order writeToParcel writes them (date, time, military time);
	 * changing one order without the other swaps fields on the receiving side.
	 */
	public MovieTime(Parcel in) {
		date = in.readString();
		time = in.readString();
		militaryTime = in.readString();
	}

	public MovieTime(String date, String time, String militaryTime) {
		this.date = date;
		this.time = time;
		this.militaryTime = militaryTime;
	}

	public String getTime() {
		return time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(date);
		dest.writeString(time);
		dest.writeString(militaryTime);

	}

	/**
	 * Android rebuilds instances through this static field, which delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<MovieTime> CREATOR = new Parcelable.Creator<MovieTime>() {
		public MovieTime createFromParcel(Parcel in) {
			return new MovieTime(in);
		}

		public MovieTime[] newArray(int size) {
			return new MovieTime[size];
		}
	};

}
