/*
 * Holds a flower product, with its display price, a price array and a matching array of price
 * descriptions, and carries it across Android parcels. The CREATOR builds an instance through the
 * Parcel constructor, which calls readFromParcel. readFromParcel mirrors writeToParcel: three
 * strings, one double, then the two arrays. An empty instance can also be built and filled through
 * the setters.
 */
package com.galbenix.model.flowers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A flower product with the prices that fall in the chosen range.
 */
public class FlowerProduct implements Parcelable {
	private String id;
	private String name;
	private String imageUrl;
	/**
	 * A single price kept apart from the prices array; it is parcelled as a plain double.
	 */
	private double showPrice;
	private double[] prices;
	private String[] priceDescriptions;

	public static final Parcelable.Creator<FlowerProduct> CREATOR = new Parcelable.Creator<FlowerProduct>() {

		@Override
		public FlowerProduct createFromParcel(Parcel source) {
			return new FlowerProduct(source);
		}

		@Override
		public FlowerProduct[] newArray(int size) {
			return new FlowerProduct[size];
		}
	};

	public FlowerProduct() {
	}

	public FlowerProduct(Parcel source) {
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public double getShowPrice() {
		return showPrice;
	}

	public void setShowPrice(double showPrice) {
		this.showPrice = showPrice;
	}

	/**
	 * Returns the field itself, not a copy, so a caller that changes an element changes this
	 * product.
	 */
	public double[] getPrices() {
		return prices;
	}

	public void setPrices(double[] prices) {
		this.prices = prices;
	}

	public String[] getPriceDescriptions() {
		return priceDescriptions;
	}

	public void setPriceDescriptions(String[] priceDescriptions) {
		this.priceDescriptions = priceDescriptions;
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
		dest.writeString(imageUrl);
		dest.writeDouble(showPrice);
		// Parcel writes the length before the elements, and writes a null array as length -1, so a
		// null prices array survives the round trip as null.
		dest.writeDoubleArray(prices);
		dest.writeStringArray(priceDescriptions);
	}

	public void readFromParcel(Parcel in) {
		id = in.readString();
		name = in.readString();
		imageUrl = in.readString();
		showPrice = in.readDouble();
		// createDoubleArray allocates a new array of the written length. It returns null when -1
		// was written, so prices can be null after unparcelling.
		prices = in.createDoubleArray();
		priceDescriptions = in.createStringArray();
	}
}
