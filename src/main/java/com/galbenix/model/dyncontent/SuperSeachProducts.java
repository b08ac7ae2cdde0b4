/*
 * Holds product details and carries them through Parcels as ten fields in a fixed order. Its
 * parcel methods do not call the DynamicElement versions, so only these ten fields cross the
 * Parcel. Equality is decided by productID alone.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SuperSeachProducts extends DynamicElement implements Parcelable {

	public static final Parcelable.Creator<SuperSeachProducts> CREATOR = new Parcelable.Creator<SuperSeachProducts>() {
		public SuperSeachProducts createFromParcel(Parcel in) {
			// Builds the object through the no-argument constructor and then fills it with
			// readFromParcel.
			SuperSeachProducts products = new SuperSeachProducts();
			products.readFromParcel(in);
			return products;
		}

		public SuperSeachProducts[] newArray(int size) {
			return new SuperSeachProducts[size];
		}
	};

	/**
	 * This list is never parcelled and is never assigned here, so it stays null.
	 */
	private List<DynamicElement> elements = null;
	private String productID;
	private String directoryItemID;
	private String title;
	private String store;
	private String description;
	private String brand;
	private double price;
	private String thumbnail;
	private String availability;
	private String currency;	

	@Override
	public boolean equals(Object ob) {
		if(ob instanceof SuperSeachProducts){
			SuperSeachProducts dp = (SuperSeachProducts) ob;
			// Two products are equal when their productID strings match, whatever their other
			// fields hold; this needs the receiver's productID to be non-null.
			return productID.equals(dp.productID);
		} else {
			return false;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match readFromParcel: productID, directoryItemID, title, store,
		// description, brand, price, thumbnail, availability, currency.
		dest.writeString(productID);
		dest.writeString(directoryItemID);
		dest.writeString(title);
		dest.writeString(store);
		dest.writeString(description);
		dest.writeString(brand); 
		dest.writeDouble(price);
		dest.writeString(thumbnail);
		dest.writeString(availability);
		dest.writeString(currency);
	}

	@Override
	public void readFromParcel(Parcel in) {
		productID = in.readString();
		directoryItemID = in.readString();
		title = in.readString();
		store = in.readString();
		description = in.readString();
		brand = in.readString();
		price = in.readDouble();
		thumbnail = in.readString();
		availability = in.readString();
		currency = in.readString();

	}
}
