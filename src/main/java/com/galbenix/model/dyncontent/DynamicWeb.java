/*
 * An embedded web view element holding a URL and a width and height as doubles. It parcels them
 * after the superclass part. The sizes are stored as given, with no conversion to pixels here.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An embedded web view element.
 */
public class DynamicWeb extends DynamicElement implements Parcelable {

	private String url;
	private double width;
	private double height;

	public DynamicWeb() {
	}

	public DynamicWeb(Parcel in) {
		readFromParcel(in);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is super, then url, width, height, and readFromParcel follows it. Writing the
		// two doubles the other way round on one side only would silently swap width and height.
		super.writeToParcel(dest, flags);
		dest.writeString(url);
		dest.writeDouble(width);
		dest.writeDouble(height);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		url = in.readString();
		width = in.readDouble();
		height = in.readDouble();
	}

	public static final Parcelable.Creator<DynamicWeb> CREATOR = new Parcelable.Creator<DynamicWeb>() {
		@Override
		public DynamicWeb createFromParcel(Parcel in) {
			return new DynamicWeb(in);
		}

		@Override
		public DynamicWeb[] newArray(int size) {
			return new DynamicWeb[size];
		}
	};
}
