/*
 * Describes one row of dynamic content (id, height, background image, color and margin) that can
 * pass through Android Parcels. Equality and the hash code rest on the row id alone. writeToParcel
 * and readFromParcel share one field order, which CREATOR uses to rebuild a row.
 */
package com.galbenix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galbenix.model.dyncontent.DynamicElement;

public class DynamicRow extends DynamicElement implements Parcelable {
	private String rowId;
	private String rowHeight;
	private String backgroundImageUrl;
	private int backgroundColor;
	private String rowMargin;

	/**
	 * Keeps the color in this class's own int field, which is the one written to the parcel.
	 */
	@Override
	public int getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DynamicRow) {
			DynamicRow that = (DynamicRow) obj;
			return this.rowId.equals(that.rowId);
		}
		else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, consistent with the id-only comparison in equals.
		return rowId != null ? rowId.hashCode() : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.rowId);
		dest.writeString(this.rowHeight);
		dest.writeString(this.backgroundImageUrl);
		dest.writeInt(this.backgroundColor);
		dest.writeString(this.rowMargin);
	}

	@Override
	public void readFromParcel(Parcel in) {
		rowId = in.readString();
		rowHeight = in.readString();
		backgroundImageUrl = in.readString();
		backgroundColor = in.readInt();
		rowMargin = in.readString();
	}


	public static final Parcelable.Creator<DynamicRow> CREATOR = new Parcelable.Creator<DynamicRow>() {
		// Builds an empty row and fills it, since the class has no Parcel constructor.
		public DynamicRow createFromParcel(Parcel in) {
			DynamicRow row = new DynamicRow();
			row.readFromParcel(in);
			return row;
		}

		public DynamicRow[] newArray(int size) {
			return new DynamicRow[size];
		}
	};
}
