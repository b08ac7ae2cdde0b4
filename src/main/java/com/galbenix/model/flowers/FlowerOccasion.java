package com.galbenix.model.flowers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An occasion, or an occasion category, of the flower shop.
 */
public class FlowerOccasion implements Parcelable {
	private String id;
	private String name;

	public static final Parcelable.Creator<FlowerOccasion> CREATOR = new Parcelable.Creator<FlowerOccasion>() {

		@Override
		public FlowerOccasion createFromParcel(Parcel source) {
			return new FlowerOccasion(source);
		}

		@Override
		public FlowerOccasion[] newArray(int size) {
			return new FlowerOccasion[size];
		}
	};

	public FlowerOccasion() {
	}

	public FlowerOccasion(Parcel source) {
		readFromParcel(source);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	/**
	 * Field order here is the parcel layout; readFromParcel reads it back in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
	}

	public void readFromParcel(Parcel in) {
		id = in.readString();
		name = in.readString();
	}
}
