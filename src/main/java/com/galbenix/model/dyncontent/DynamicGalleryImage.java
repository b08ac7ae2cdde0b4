/*
 * Holds one gallery image: its URL, byte size, pixel width and height, number, size value, title,
 * caption and an optional raw byte array. It is parceled field by field. The byte array goes last
 * and is preceded by its own length so the reader can size the buffer.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One content element (text with an image) in a list
 */
public class DynamicGalleryImage implements Parcelable {
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setByteSize(int byteSize) {
		this.byteSize = byteSize;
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

	public void setSize(int size) {
		this.size = size;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	private String imageUrl;
	private byte[] imageBytes;
	private int byteSize, width, height, imageNumber, size;
	private String title, caption;


	public static final Parcelable.Creator<DynamicGalleryImage> CREATOR
	= new Parcelable.Creator<DynamicGalleryImage>() {
		public DynamicGalleryImage createFromParcel(Parcel in) {
			return new DynamicGalleryImage(in);
		}

		public DynamicGalleryImage[] newArray(int size) {
			return new DynamicGalleryImage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	//first constructor
	public DynamicGalleryImage() {
	}

	//constructor reads from parcel
	public DynamicGalleryImage(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
		dest.writeInt(byteSize);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(imageNumber);
		dest.writeInt(size);
		dest.writeString(title);
		dest.writeString(caption);
		// A null array is written as length 0 with no payload.
		if (imageBytes == null){
			dest.writeInt(0);
		} else {
			dest.writeInt(imageBytes.length);
			dest.writeByteArray(imageBytes);
		}
	}

	public void readFromParcel(Parcel in) {
		imageUrl = in.readString();
		byteSize = in.readInt();
		width = in.readInt();
		height = in.readInt();
		imageNumber = in.readInt();
		size = in.readInt();
		title = in.readString();
		caption = in.readString();
		// A zero count leaves imageBytes as it was, which is null on a freshly constructed object.
		// For a 1024-byte image, the count 1024 is read first, a 1024-byte array is allocated, and
		// readByteArray fills it. readByteArray expects the array length to match the length it
		// finds in the parcel.
		int countImageBytes = in.readInt();
		if(countImageBytes!=0){
			imageBytes = new byte[countImageBytes];
			in.readByteArray(imageBytes);
		}

	}


}
