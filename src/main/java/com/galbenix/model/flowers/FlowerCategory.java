/*
 * Holds a shop category's id and description and carries them across Android parcels. The CREATOR
 * builds an instance through the Parcel constructor, which fills both strings by calling
 * readFromParcel. An instance can also be built empty and filled through the setters.
 */
package com.galbenix.model.flowers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product category of the flower shop.
 */
public class FlowerCategory implements Parcelable {
	private String id;
	private String description;

	/**
	 * Android looks this static field up by name when it unparcels, so a FlowerCategory in an
	 * Intent or Bundle can only be read back through it.
	 */
	public static final Parcelable.Creator<FlowerCategory> CREATOR = new Parcelable.Creator<FlowerCategory>() {

		@Override
		public FlowerCategory createFromParcel(Parcel source) {
			return new FlowerCategory(source);
		}

		@Override
		public FlowerCategory[] newArray(int size) {
			return new FlowerCategory[size];
		}
	};

	public FlowerCategory() {
	}

	public FlowerCategory(Parcel source) {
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
	}

	/**
	 * Public, so an existing instance can be refilled from a parcel; both fields are overwritten,
	 * not merged.
	 */
	public void readFromParcel(Parcel in) {
		id = in.readString();
		description = in.readString();
	}
}
