/*
 * An element that carries one Property and parcels it nested after the superclass part, so the
 * whole property travels with the element.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Element that sends the application straight to a property.
 */
public class Redirect extends DynamicElement implements Parcelable {

	private Property property;

	public Redirect() {
	}

	public Redirect(Parcel in) {
		readFromParcel(in);
	}

	public Property getProperty() {
		return property;
	}

	public void setProperty(Property property) {
		this.property = property;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// writeParcelable writes the class name before the Property's own fields. readParcelable
		// uses Property's class loader to resolve that name and its CREATOR. A null property is
		// written as null and read back as null.
		dest.writeParcelable(property, flags);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		property = in.readParcelable(Property.class.getClassLoader());
	}

	public static final Parcelable.Creator<Redirect> CREATOR = new Parcelable.Creator<Redirect>() {
		@Override
		public Redirect createFromParcel(Parcel in) {
			return new Redirect(in);
		}

		@Override
		public Redirect[] newArray(int size) {
			return new Redirect[size];
		}
	};
}
