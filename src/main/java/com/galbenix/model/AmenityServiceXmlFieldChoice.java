/*
 * Holds a choice's id, text and display order as strings and moves them through a Parcel.
 * writeToParcel and readFromParcel use the same order, id then text then displayOrder, so a field
 * added to one must be added to the other at the same position; the CREATOR and the Parcel
 * constructor both lead to readFromParcel.
 */
package com.galbenix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a custom reservation field.
 */
public class AmenityServiceXmlFieldChoice implements Parcelable {

	private String id;
	private String text;
	/**
	 * displayOrder has a setter but no getter here; it is still written to and read from the
	 * parcel.
	 */
	private String displayOrder;

	public AmenityServiceXmlFieldChoice() {
	}

	public AmenityServiceXmlFieldChoice(Parcel in) {
		readFromParcel(in);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(text);
		dest.writeString(displayOrder);
	}

	public void readFromParcel(Parcel in) {
		id = in.readString();
		text = in.readString();
		displayOrder = in.readString();
	}

	/**
	 * AmenityServiceXmlField.readFromParcel uses this creator to rebuild each choice of a field's
	 * list.
	 */
	public static final Parcelable.Creator<AmenityServiceXmlFieldChoice> CREATOR = new Parcelable.Creator<AmenityServiceXmlFieldChoice>() {
		@Override
		public AmenityServiceXmlFieldChoice createFromParcel(Parcel in) {
			return new AmenityServiceXmlFieldChoice(in);
		}

		@Override
		public AmenityServiceXmlFieldChoice[] newArray(int size) {
			return new AmenityServiceXmlFieldChoice[size];
		}
	};
}
