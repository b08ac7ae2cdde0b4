/*
 * Tip settings for one payment company that can be passed between Android components as a
 * Parcelable. writeToParcel and readFromParcel must handle the fields in the same order (company,
 * max, minTip, maxTip, reqTip, then isTip), so a new field has to go in the same place in both.
 */
package com.galbenix.delivery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TipCard implements Parcelable{

	private String company;
	private boolean isTip;
	private double minTip;
	private double maxTip;
	private double max; 
	private double reqTip;
	
	/**
	 * Lets the framework rebuild instances from a parcel through the Parcel constructor, and
	 * create typed arrays.
	 */
	public static final Parcelable.Creator<TipCard> CREATOR =
			new Parcelable.Creator<TipCard>()  {
				public TipCard createFromParcel(Parcel source) {
					return new TipCard(source); 
				}
				public TipCard[] newArray(int size) {
			        return new TipCard[size];
			    }
	};
	
	public TipCard() {}
	
	public TipCard(Parcel in) {
		readFromParcel(in);
	}
	
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public boolean isTip() {
		return isTip;
	}
	public void setTip(boolean isTip) {
		this.isTip = isTip;
	}
	public double getMinTip() {
		return minTip;
	}
	public void setMinTip(double minTip) {
		this.minTip = minTip;
	}
	public double getMaxTip() {
		return maxTip;
	}
	public void setMaxTip(double maxTip) {
		this.maxTip = maxTip;
	}
	public double getReqTip() {
		return reqTip;
	}
	public void setReqTip(double reqTip) {
		this.reqTip = reqTip;
	}
	public double getMax() {
		return max;
	}
	public void setMax(double max) {
		this.max = max;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(company);
		dest.writeDouble(max);
		dest.writeDouble(minTip);
		dest.writeDouble(maxTip);
		dest.writeDouble(reqTip);
		// The flag goes through a one-element boolean array, which readFromParcel reads back into
		// a matching one-element array.
		dest.writeBooleanArray(new boolean[] {isTip});
	}
	
	public void readFromParcel(Parcel in) {
		company = in.readString();
		max = in.readDouble();
		minTip = in.readDouble();
		maxTip = in.readDouble();
		reqTip = in.readDouble();
		boolean[] arrBoolean = new boolean[1];
		in.readBooleanArray(arrBoolean);
		isTip = arrBoolean[0];
	}
}
