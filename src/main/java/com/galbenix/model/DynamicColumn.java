/*
 * Describes one column of dynamic content (id, width, background image, color and margin) that can
 * pass through Android Parcels. Equality and the hash code rest on the column id alone.
 * writeToParcel and readFromParcel share one field order, which CREATOR uses to rebuild a column.
 */
package com.galbenix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galbenix.model.dyncontent.DynamicElement;

public class DynamicColumn extends DynamicElement implements Parcelable {
	private String columnId;
	private String columnWidth;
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
		if (obj instanceof DynamicColumn) {
			DynamicColumn that = (DynamicColumn) obj;
			return this.columnId.equals(that.columnId);
		}
		else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0; hashing only the id keeps this consistent with equals.
		return columnId == null ? 0 : columnId.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.columnId);
		dest.writeString(this.columnWidth);
		dest.writeString(this.backgroundImageUrl);
		dest.writeInt(this.backgroundColor);
		dest.writeString(this.rowMargin);
	}

	@Override
	public void readFromParcel(Parcel in) {
		columnId = in.readString();
		columnWidth = in.readString();
		backgroundImageUrl = in.readString();
		backgroundColor = in.readInt();
		rowMargin = in.readString();
	}


	public static final Parcelable.Creator<DynamicColumn> CREATOR = new Parcelable.Creator<DynamicColumn>() {
		// Builds an empty column and fills it, since the class has no Parcel constructor.
		public DynamicColumn createFromParcel(Parcel in) {
			DynamicColumn column = new DynamicColumn();
			column.readFromParcel(in);
			return column;
		}

		public DynamicColumn[] newArray(int size) {
			return new DynamicColumn[size];
		}
	};
}
