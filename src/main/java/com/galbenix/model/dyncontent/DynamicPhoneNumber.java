/*
 * A phone number element holding display text, the number and an image URL. It parcels these after
 * the superclass part, with CREATOR and the Parcel constructor reading back through
 * readFromParcel.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone number element: tapping it dials the number.
 */
public class DynamicPhoneNumber extends DynamicElement implements Parcelable {

	private String text;
	/**
	 * The number is stored exactly as given, with no formatting or validation here.
	 */
	private String phoneNumber;
	private String imageUrl;

	public DynamicPhoneNumber() {
	}

	public DynamicPhoneNumber(Parcel in) {
		readFromParcel(in);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// super goes first so the superclass fields lead the parcel, and readFromParcel also calls
		// super first. If only one of them changed order, the three strings would be read from the
		// superclass's bytes.
		super.writeToParcel(dest, flags);
		dest.writeString(text);
		dest.writeString(phoneNumber);
		dest.writeString(imageUrl);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		text = in.readString();
		phoneNumber = in.readString();
		imageUrl = in.readString();
	}

	public static final Parcelable.Creator<DynamicPhoneNumber> CREATOR = new Parcelable.Creator<DynamicPhoneNumber>() {
		@Override
		public DynamicPhoneNumber createFromParcel(Parcel in) {
			return new DynamicPhoneNumber(in);
		}

		@Override
		public DynamicPhoneNumber[] newArray(int size) {
			return new DynamicPhoneNumber[size];
		}
	};
}
