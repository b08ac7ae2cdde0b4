/*
 * Holds a purchase result (total charge, confirmation and summary text) and passes it between
 * Android components as a Parcelable.
 */
package com.galbenix.model.movies;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchaseInformation implements Parcelable {

	private String totalCharge;
	private String confirmation;
	private String summary;

	public PurchaseInformation() {

	}

	/**
	 * Delegates to readFromParcel, so building a new instance and refilling an existing one share
	 * a single field order.
	 */
	public PurchaseInformation(Parcel in) {
		readFromParcel(in);
	}

	public String getTotalCharge() {
		return totalCharge;
	}

	public void setTotalCharge(String totalCharge) {
		this.totalCharge = totalCharge;
	}

	public String getConfirmation() {
		return confirmation;
	}

	public void setConfirmation(String confirmation) {
		this.confirmation = confirmation;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(totalCharge);
		dest.writeString(confirmation);
		dest.writeString(summary);
	}

	/**
	 * Must read the strings in exactly the order writeToParcel writes them (total, confirmation,
	 * summary). It is public, so an existing instance can be refilled from a parcel.
	 */
	public void readFromParcel(Parcel in) {
		totalCharge = in.readString();
		confirmation = in.readString();
		summary = in.readString();
	}

	/**
	 * Static field the Android framework uses to rebuild single instances and arrays.
	 */
	public static final Parcelable.Creator<PurchaseInformation> CREATOR = new Parcelable.Creator<PurchaseInformation>() {
		public PurchaseInformation createFromParcel(Parcel in) {
			return new PurchaseInformation(in);
		}

		public PurchaseInformation[] newArray(int size) {
			return new PurchaseInformation[size];
		}
	};
}
