/*
 * Holds one job row as eight strings and copies them across a Parcel: writeToParcel writes id,
 * col0 to col5 and retailerName in that order, and CREATOR rebuilds the item through the private
 * Parcel constructor, which reads them back in the same order. Setters fill the item field by
 * field, and any field may stay null because Parcel strings carry null.
 */
package com.ixnedor.model.job;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the jobs table (Items: Col0 title, Col1/Col2 description, Col3 date, Col4, Col5
 * retailer id) with the retailer name looked up for it. Passed to JobDescriptionActivity as a
 * Parcelable extra.
 */
public class JobItem implements Parcelable {
	private String id;
	private String col0, col1, col2, col3, col4, col5;
	private String retailerName;

	public JobItem() {
	}

	/**
	 * Reads must match writeToParcel one for one; a new field has to go at the same place in both,
	 * or every later field is read from the wrong slot.
	 */
	private JobItem(Parcel in) {
		id = in.readString();
		col0 = in.readString();
		col1 = in.readString();
		col2 = in.readString();
		col3 = in.readString();
		col4 = in.readString();
		col5 = in.readString();
		retailerName = in.readString();
	}

	public static final Parcelable.Creator<JobItem> CREATOR = new Parcelable.Creator<JobItem>() {
		@Override
		public JobItem createFromParcel(Parcel in) {
			return new JobItem(in);
		}

		@Override
		public JobItem[] newArray(int size) {
			return new JobItem[size];
		}
	};

	/**
	 * 0 because the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(col0);
		dest.writeString(col1);
		dest.writeString(col2);
		dest.writeString(col3);
		dest.writeString(col4);
		dest.writeString(col5);
		dest.writeString(retailerName);
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCol0() {
		return col0;
	}

	public void setCol0(String col0) {
		this.col0 = col0;
	}

	public String getCol1() {
		return col1;
	}

	public void setCol1(String col1) {
		this.col1 = col1;
	}

	public String getCol2() {
		return col2;
	}

	public void setCol2(String col2) {
		this.col2 = col2;
	}

	public String getCol3() {
		return col3;
	}

	public void setCol3(String col3) {
		this.col3 = col3;
	}

	public void setCol4(String col4) {
		this.col4 = col4;
	}

	public String getCol5() {
		return col5;
	}

	public void setCol5(String col5) {
		this.col5 = col5;
	}

	public String getRetailerName() {
		return retailerName;
	}

	public void setRetailerName(String retailerName) {
		this.retailerName = retailerName;
	}
}
