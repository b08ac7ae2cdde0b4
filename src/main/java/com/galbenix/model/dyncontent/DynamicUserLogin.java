/*
 * A login form element that adds no fields, so its parcel holds exactly what the superclass writes
 * and reads.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user login form element.
 */
public class DynamicUserLogin extends DynamicElement implements Parcelable {


	public DynamicUserLogin() {
	}

	public DynamicUserLogin(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A field added later must be written here after super and read in readFromParcel after
		// super, in the same order.
		super.writeToParcel(dest, flags);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
	}

	public static final Parcelable.Creator<DynamicUserLogin> CREATOR = new Parcelable.Creator<DynamicUserLogin>() {
		@Override
		public DynamicUserLogin createFromParcel(Parcel in) {
			return new DynamicUserLogin(in);
		}

		@Override
		public DynamicUserLogin[] newArray(int size) {
			return new DynamicUserLogin[size];
		}
	};
}
