/*
 * Holds a named price band, with its description and its minimum and maximum prices, and carries
 * it across Android parcels. The CREATOR builds an instance through the Parcel constructor, which
 * calls readFromParcel. That method reads two strings and then two doubles, the order
 * writeToParcel writes them in.
 */
package com.galbenix.model.flowers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A price range of the flower shop.
 */
public class PriceRange implements Parcelable {
	/**
	 * Set-only in this class; it is still parcelled, first in the layout.
	 */
	private String uuid;
	private String description;
	private double minPrice;
	private double maxPrice;

	public static final Parcelable.Creator<PriceRange> CREATOR = new Parcelable.Creator<PriceRange>() {

		@Override
		public PriceRange createFromParcel(Parcel source) {
			return new PriceRange(source);
		}

		@Override
		public PriceRange[] newArray(int size) {
			return new PriceRange[size];
		}
	};

	public PriceRange() {
	}

	public PriceRange(Parcel source) {
		readFromParcel(source);
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getMinPrice() {
		return minPrice;
	}

	/**
	 * Neither setter checks the other bound, so nothing here keeps minPrice at or below maxPrice.
	 */
	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}

	public double getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(double maxPrice) {
		this.maxPrice = maxPrice;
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
		dest.writeString(uuid);
		dest.writeString(description);
		dest.writeDouble(minPrice);
		dest.writeDouble(maxPrice);
	}

	/**
	 * Refills all four fields in place. The doubles come back bit for bit, so the bounds match
	 * exactly after the round trip.
	 */
	public void readFromParcel(Parcel in) {
		uuid = in.readString();
		description = in.readString();
		minPrice = in.readDouble();
		maxPrice = in.readDouble();
	}
}
