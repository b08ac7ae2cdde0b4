/*
 * Describes a gallery element: a list of DynamicGalleryImage items plus an image count, an initial
 * mode, a width, a height and a thumbnail-strip width. The Parcel constructor starts from the
 * no-argument constructor so the image list exists. readFromParcel then restores the
 * DynamicElement state, followed by these fields in the order writeToParcel emits them.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Itemlis of images
 */
public class DynamicGallery extends DynamicElement implements Parcelable {
	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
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

	public void setInitialMode(int initialMode) {
		this.initialMode = initialMode;
	}

	public void setThumbStripWidth(double thumbStripWidth) {
		this.thumbStripWidth = thumbStripWidth;
	}

	/**
	 * imageCount is stored on its own and is not derived from imageList.size(), so the two values
	 * can differ.
	 */
	private List<DynamicGalleryImage> imageList;
	private int imageCount, initialMode;
	private double width, height, thumbStripWidth;

	public List<DynamicGalleryImage> getImageList() {
		return imageList;
	}

	public void setImageList(List<DynamicGalleryImage> imageList) {
		this.imageList = imageList;
	}
	public static final Parcelable.Creator<DynamicGallery> CREATOR
	= new Parcelable.Creator<DynamicGallery>() {
		public DynamicGallery createFromParcel(Parcel in) {
			return new DynamicGallery(in);
		}

		public DynamicGallery[] newArray(int size) {
			return new DynamicGallery[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	//first constructor
	public DynamicGallery() {
		this.setImageList(new ArrayList<DynamicGalleryImage>());
	}

	//constructor reads from parcel
	public DynamicGallery(Parcel in) {
		this();
		readFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Ints and doubles are interleaved here, and readFromParcel must match this order step for
		// step; swapping two writes would misread every later value.
		dest.writeInt(imageCount);
		dest.writeDouble(width);
		dest.writeDouble(height);
		dest.writeInt(initialMode);
		dest.writeDouble(thumbStripWidth);
		dest.writeParcelableArray(imageList.toArray(new DynamicGalleryImage[0]), 0);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		imageCount = in.readInt();
		width = in.readDouble();
		height = in.readDouble();
		initialMode = in.readInt();
		thumbStripWidth = in.readDouble();
		Parcelable[] parcelables = in.readParcelableArray(DynamicGalleryImage.class.getClassLoader());
		// Items are appended, so reading into an instance that already has images keeps the old
		// ones; entries that are not DynamicGalleryImage are skipped.
		for (Parcelable parcelable:parcelables){
			if(parcelable instanceof DynamicGalleryImage){
				imageList.add((DynamicGalleryImage) parcelable);
			}
		}
	}

}
