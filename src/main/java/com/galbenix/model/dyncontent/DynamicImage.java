/*
 * Describes an image element: display text, an image URL, an optional in-memory Bitmap, and width,
 * height, layout and byte-size ints. Parceling writes the DynamicElement state first and then
 * these fields. readFromParcel consumes them in the same order.
 */
package com.galbenix.model.dyncontent;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class DynamicImage extends DynamicElement implements Parcelable{
	/**
	 * url is the field behind getImageUrl and setImageUrl.
	 */
	private String displayText, url;

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}
	
	public String getImageUrl() {
		return url;
	}

	public void setImageUrl(String imageUrl) {
		this.url = imageUrl;
	}

	private Bitmap image;
	private int width, height, layout, bytesize;
	
	public static final Parcelable.Creator<DynamicImage> CREATOR
	= new Parcelable.Creator<DynamicImage>() {
		public DynamicImage createFromParcel(Parcel in) {
			return new DynamicImage(in);
		}

		public DynamicImage[] newArray(int size) {
			return new DynamicImage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	//first constructor
	public DynamicImage() {
	}

	//constructor reads from parcel
	public DynamicImage(Parcel in) {
		// There is no list to prepare in this class, so reading straight from the parcel without
		// calling this() is enough.
		readFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(displayText);
		// The Bitmap is itself Parcelable and is written inline with its class name; a null image
		// is written as null and reads back as null.
		dest.writeParcelable(image, 0);
		dest.writeString(url);
		dest.writeInt(width);
		dest.writeInt(height);
		// bytesize is written before layout, unlike the order of the field declarations; the read
		// side follows the written order.
		dest.writeInt(bytesize);
		dest.writeInt(layout);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		displayText = in.readString();
		image = in.readParcelable(Bitmap.class.getClassLoader());
		url = in.readString();
		width = in.readInt();
		height = in.readInt();
		bytesize = in.readInt();
		layout = in.readInt();
	}

	public int getLayout() {
		return layout;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public void setBytesize(int bytesize) {
		this.bytesize = bytesize;
	}

}
