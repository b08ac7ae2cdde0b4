/*
 * Holds a filter colour's id, description and image URL, and carries them across Android parcels.
 * The CREATOR builds an instance through the Parcel constructor, which fills all three strings by
 * calling readFromParcel. An empty instance can also be filled through the setters.
 */
package com.galbenix.model.flowers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A colour the flower shop filters its products by.
 */
public class FlowerColor implements Parcelable {
	private String id;
	private String description;
	/**
	 * Has a setter but no getter in this class; it still travels in the parcel as the third
	 * string.
	 */
	private String imageUrl;

	public static final Parcelable.Creator<FlowerColor> CREATOR = new Parcelable.Creator<FlowerColor>() {

		@Override
		public FlowerColor createFromParcel(Parcel source) {
			return new FlowerColor(source);
		}

		@Override
		public FlowerColor[] newArray(int size) {
			return new FlowerColor[size];
		}
	};

	public FlowerColor() {
	}

	public FlowerColor(Parcel source) {
		readFromParcel(source);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the parcel layout; readFromParcel reads it back in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(description);
		dest.writeString(imageUrl);
	}

	/**
	 * Refills all three fields in place. A parcel with only two strings would not line up with
	 * this layout.
	 */
	public void readFromParcel(Parcel in) {
		id = in.readString();
		description = in.readString();
		imageUrl = in.readString();
	}
}
