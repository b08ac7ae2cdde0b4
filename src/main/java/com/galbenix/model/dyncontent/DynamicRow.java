package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row, identified by rowId. Two rows are equal when their rowIds are equal.
 */
public class DynamicRow extends DynamicElement implements Parcelable {

	/**
	 * Row id
	 */
	private String rowId;

	/**
	 * The row height
	 */

	private String rowHeight;

	/**
	 * The row margin
	 */
	private String rowMargin;

	/**
	 * The row background image url
	 */
	private String backgroundImageUrl;

	/**
	 * The row background color
	 */
	private int backgroundColor;

	public DynamicRow() {
	}

	/**
	 * @return the rowId
	 */
	public String getRowId() {
		return rowId;
	}

	/**
	 * @param rowId
	 *            the rowId to set
	 */
	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	/**
	 * @return the height
	 */
	public String getRowHeight() {
		return rowHeight;
	}

	/**
	 * @param rowHeight
	 *            the height to set
	 */
	public void setRowHeight(String rowHeight) {
		this.rowHeight = rowHeight;
	}

	/**
	 * @return the rowMargin
	 */
	public String getRowMargin() {
		return rowMargin;
	}

	/**
	 * @param rowMargin
	 *            the rowMargin to set
	 */
	public void setRowMargin(String rowMargin) {
		this.rowMargin = rowMargin;
	}

	/**
	 * @param backgroundImageUrl
	 *            the backgroundImageUrl to set
	 */
	public void setBackgroundImageUrl(String backgroundImageUrl) {
		this.backgroundImageUrl = backgroundImageUrl;
	}

	/**
	 * @return the backgroundColor
	 */
	@Override
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * @param backgroundColor
	 *            the backgroundColor to set
	 */
	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// True only for another DynamicRow with an equal rowId. A null rowId on this row throws
		// NullPointerException.
		boolean equals = false;
		if (obj instanceof DynamicRow) {
			DynamicRow row = (DynamicRow) obj;
			equals = rowId.equals(row.rowId);
		}
		return equals;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return rowId != null ? rowId.hashCode() : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes rowId, rowHeight, backgroundImageUrl, backgroundColor, rowMargin in that order, and
	 * readFromParcel reads the same order. No superclass fields are written or read here.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(rowId);
		dest.writeString(rowHeight);
		dest.writeString(backgroundImageUrl);
		dest.writeInt(backgroundColor);
		dest.writeString(rowMargin);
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
		@Override
		public DynamicRow createFromParcel(Parcel in) {
			DynamicRow row = new DynamicRow();
			row.readFromParcel(in);
			return row;
		}

		@Override
		public DynamicRow[] newArray(int size) {
			return new DynamicRow[size];
		}
	};
}
