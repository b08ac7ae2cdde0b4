/*
 * Holds one map point of interest: coordinates, title, subtitle and an icon kept as encoded image
 * bytes. It parcels all of them, with CREATOR and the Parcel constructor reading back through
 * readFromParcel in write order. The icon becomes a Bitmap only when getBitmapIcon is called.
 */
package com.galbenix.model.dyncontent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point of interest of a DynamicGoogleMap, drawn with its icon.
 */
public class DynamicGoogleMapPOI implements Parcelable {

	private double latitude;
	private double longitude;
	private String title;
	private String subtitle;
	/**
	 * The icon is kept as raw bytes rather than a Bitmap, so the point parcels as a plain byte
	 * array and decoding waits until getBitmapIcon is called.
	 */
	private byte[] bytesIcon;

	public DynamicGoogleMapPOI() {
	}

	public DynamicGoogleMapPOI(Parcel in) {
		readFromParcel(in);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setBytesIcon(byte[] bytesIcon) {
		this.bytesIcon = bytesIcon;
	}

	/**
	 * Decodes the icon bytes; null when there are none or they are not an image.
	 */
	public Bitmap getBitmapIcon() {
		if (bytesIcon == null) {
			return null;
		}
		// The bytes are decoded again on each call with no cache, so each call allocates a new
		// Bitmap. BitmapFactory returns null for an empty array or bytes it can't decode.
		return BitmapFactory.decodeByteArray(bytesIcon, 0, bytesIcon.length);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(title);
		dest.writeString(subtitle);
		// writeByteArray records the length and then the bytes. createByteArray reads them back,
		// and a null icon comes back as null.
		dest.writeByteArray(bytesIcon);
	}

	public void readFromParcel(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
		title = in.readString();
		subtitle = in.readString();
		bytesIcon = in.createByteArray();
	}

	public static final Parcelable.Creator<DynamicGoogleMapPOI> CREATOR = new Parcelable.Creator<DynamicGoogleMapPOI>() {
		@Override
		public DynamicGoogleMapPOI createFromParcel(Parcel in) {
			return new DynamicGoogleMapPOI(in);
		}

		@Override
		public DynamicGoogleMapPOI[] newArray(int size) {
			return new DynamicGoogleMapPOI[size];
		}
	};
}
