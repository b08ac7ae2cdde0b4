/*
 * Holds one movie's details and carries them across Android parcels. The Parcel constructor reads
 * one int and then seven strings, and must match writeToParcel field for field. The CREATOR calls
 * that constructor. Apart from construction, photos is the only field that can change, since
 * setPhotos is the only setter.
 */
package com.galbenix.model.movies;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A movie of the movies database. Photos holds the poster image URL. Passed between the movie
 * screens as a Parcelable.
 */
public class Movie implements Parcelable {
	/**
	 * An int, so it goes through writeInt and readInt rather than the string calls the other
	 * fields use.
	 */
	private int movieId;
	private String title;
	private String photos;
	private String rating;
	private String advisory;
	private String genre;
	private String runningTime;
	private String synopsis;

	public Movie() {
	}

	public Movie(int movieId, String title, String photos, String rating, String advisory,
			String genre, String runningTime, String synopsis) {
		this.movieId = movieId;
		this.title = title;
		this.photos = photos;
		this.rating = rating;
		this.advisory = advisory;
		this.genre = genre;
		this.runningTime = runningTime;
		this.synopsis = synopsis;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them: movieId, title, photos, rating,
	 * advisory, genre, runningTime, synopsis.
	 */
	public Movie(Parcel in) {
		movieId = in.readInt();
		title = in.readString();
		photos = in.readString();
		rating = in.readString();
		advisory = in.readString();
		genre = in.readString();
		runningTime = in.readString();
		synopsis = in.readString();
	}

	/**
	 * Android finds this static field by name when it unparcels a Movie.
	 */
	public static final Parcelable.Creator<Movie> CREATOR = new Parcelable.Creator<Movie>() {
		public Movie createFromParcel(Parcel in) {
			return new Movie(in);
		}

		public Movie[] newArray(int size) {
			return new Movie[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(movieId);
		dest.writeString(title);
		dest.writeString(photos);
		dest.writeString(rating);
		dest.writeString(advisory);
		dest.writeString(genre);
		dest.writeString(runningTime);
		dest.writeString(synopsis);
	}

	public int getMovieId() {
		return movieId;
	}

	public String getTitle() {
		return title;
	}

	public String getPhotos() {
		return photos;
	}

	/**
	 * The only mutator here, so callers can replace the poster URL after the movie is built.
	 */
	public void setPhotos(String photos) {
		this.photos = photos;
	}

	public String getRating() {
		return rating;
	}

	public String getGenre() {
		return genre;
	}

	public String getRunningTime() {
		return runningTime;
	}

	public String getSynopsis() {
		return synopsis;
	}
}
