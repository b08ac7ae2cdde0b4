/*
 * Extends the text-area model with an input Type. It carries that Type through Parcels by
 * appending it after every DynamicTextArea field, so readFromParcel reads the parent's data first
 * and the type last.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

public final class DynamicTextField extends DynamicTextArea implements Parcelable {

	public static enum Type {
		PLAIN, PHONE_NUMBER, ZIPCODE, EMAIL, NUMERIC
	}
	
	public static final Parcelable.Creator<DynamicTextField> CREATOR = new Parcelable.Creator<DynamicTextField>() {
		public DynamicTextField createFromParcel(Parcel in) {
			return new DynamicTextField(in);
		}

		public DynamicTextField[] newArray(int size) {
			return new DynamicTextField[size];
		}
	};

	/**
	 * Has a setter but no getter; it is parcelled with writeSerializable.
	 */
	private Type type;

	public void setType(Type type) {
		this.type = type;
	}
	
	public DynamicTextField() {
	}
	
	/* Constructor used for Parcelable */
	public DynamicTextField(Parcel in) {
		// Through the overridden readFromParcel, this reads every DynamicTextArea field first and
		// then type.
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeSerializable(type);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		type = (Type) in.readSerializable();
	}

}
