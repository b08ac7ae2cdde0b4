/*
 * Holds a genre name and its movie count, and carries them across Android parcels. The Parcel
 * constructor reads a string and then an int, in writeToParcel's order. The CREATOR calls it.
 * Neither field can change after construction.
 */
package com.galbenix.model.movies;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A genre of the movies database with the number of its movies. Passed to MoviesActivity as a
 * Parcelable.
 */
public class MovieGenre implements Parcelable {
	private String name;
	private int movieCount;

	public MovieGenre(String name, int movieCount) {
		this.name = name;
		this.movieCount = movieCount;
	}

	/**
	 * Name first, then count, as writeToParcel writes them.
	 */
	public MovieGenre(Parcel in) {
		name = in.readString();
		movieCount = in.readInt();
	}

	public static final Parcelable.Creator<MovieGenre> CREATOR = new Parcelable.Creator<MovieGenre>() {
		public MovieGenre createFromParcel(Parcel in) {
			return new MovieGenre(in);
		}

		public MovieGenre[] newArray(int size) {
			return new MovieGenre[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(movieCount);
	}

	public String getName() {
		return name;
	}

	public int getMovieCount() {
		return movieCount;
	}
}
