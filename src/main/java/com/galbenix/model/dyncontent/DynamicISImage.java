/*
 * Holds one image of an image strip: the strip's uuid, the full and thumbnail URLs, a byte size,
 * width, height and image number. writeToParcel writes the three strings and then the four ints.
 * readFromParcel reads them back in that order, so the Parcel constructor and CREATOR rebuild the
 * same set of field values.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of an image strip
 */
public class DynamicISImage implements Parcelable {


	/**
	 * imageStripUuid links the image to its containing strip by uuid. Only a setter is provided,
	 * so the value leaves the object only through the parcel.
	 */
	private String imageStripUuid, imageUrl, thumbImageUrl;
	private int bytesize;
	private int width;
	private int height;
	private int imageNumber;
	
	public static final Parcelable.Creator<DynamicISImage> CREATOR
	= new Parcelable.Creator<DynamicISImage>() {
		public DynamicISImage createFromParcel(Parcel in) {
			return new DynamicISImage(in);
		}

		public DynamicISImage[] newArray(int size) {
			return new DynamicISImage[size];
		}
	};
	public void setImageStripUuid(String imageStripUuid) {
		this.imageStripUuid = imageStripUuid;
	}


	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getThumbImageUrl() {
		return thumbImageUrl;
	}

	public void setThumbImageUrl(String thumbImageUrl) {
		this.thumbImageUrl = thumbImageUrl;
	}

	public void setBytesize(int bytesize) {
		this.bytesize = bytesize;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setImageNumber(int imageNumber) {
		this.imageNumber = imageNumber;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	//first constructor
	public DynamicISImage() {
	}

	//constructor reads from parcel
	public DynamicISImage(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageStripUuid);
		dest.writeString(imageUrl);
		dest.writeString(thumbImageUrl);
		dest.writeInt(bytesize);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(imageNumber);
	}

	/**
	 * This must stay in step with writeToParcel; a new field has to be added at the same position
	 * in both methods.
	 */
	public void readFromParcel(Parcel in) {
		imageStripUuid = in.readString();
		imageUrl = in.readString();
		thumbImageUrl = in.readString();
		bytesize = in.readInt();
		width = in.readInt();
		height = in.readInt();
		imageNumber = in.readInt();
	}


}
