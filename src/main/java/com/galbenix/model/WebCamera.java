/*
 * Holds a camera's int id and name and passes them through a Parcel, the id first as an int and
 * then the name as a string; readFromParcel reads them back in that order.
 */
package com.galbenix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A web camera of the user.
 */
public class WebCamera implements Parcelable {

	/**
	 * Defaults to 0 until setId is called.
	 */
	private int id;
	private String name;

	public WebCamera() {
	}

	public WebCamera(Parcel in) {
		readFromParcel(in);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}

	public void readFromParcel(Parcel in) {
		id = in.readInt();
		name = in.readString();
	}

	/**
	 * Rebuilds a camera through the Parcel constructor, which delegates to readFromParcel.
	 */
	public static final Parcelable.Creator<WebCamera> CREATOR = new Parcelable.Creator<WebCamera>() {
		@Override
		public WebCamera createFromParcel(Parcel in) {
			return new WebCamera(in);
		}

		@Override
		public WebCamera[] newArray(int size) {
			return new WebCamera[size];
		}
	};
}
