/*
 * Describes an image-strip element: orientation, transition and selection-gesture codes, a
 * full-screen flag, a width and height, and a list of DynamicISImage entries. Parceling writes the
 * DynamicElement state, then the scalars, then the image array. readFromParcel builds a fresh list
 * from what it reads.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Itemlis of images
 */
public class DynamicImageStrip extends DynamicElement implements Parcelable {

	/**
	 * These constants are plain ints; nothing in this class checks that orientation or
	 * selectionGesture holds one of them.
	 */
	public final static int ORIENTATION_ACROSS = 0;


	public final static int ORIENTATION_DOWN = 1;


	public final static int GESTURE_TAP = 0;


	public final static int GESTURE_DOUBLE_TAP = 1;
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setTransition(int transition) {
		this.transition = transition;
	}

	public void setSelectionGesture(int selectionGesture) {
		this.selectionGesture = selectionGesture;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public void setHeight(double height) {
		this.height = height;
	}
	private int orientation, transition, selectionGesture;
	private boolean fullScreen;
	private double width, height;
	
	public List<DynamicISImage> getImageList() {
		return imageList;
	}

	public void setImageList(List<DynamicISImage> imageList) {
		this.imageList = imageList;
	}

	/**
	 * The no-argument constructor leaves this null, so setImageList must be called before
	 * writeToParcel, which calls toArray on it.
	 */
	private List<DynamicISImage> imageList;
	public static final Parcelable.Creator<DynamicImageStrip> CREATOR
	= new Parcelable.Creator<DynamicImageStrip>() {
		public DynamicImageStrip createFromParcel(Parcel in) {
			return new DynamicImageStrip(in);
		}

		public DynamicImageStrip[] newArray(int size) {
			return new DynamicImageStrip[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	//first constructor
	public DynamicImageStrip() {
	}

	public DynamicImageStrip(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(orientation);
		dest.writeInt(transition);
		dest.writeInt(selectionGesture);
		// The boolean is stored as an int: 1 for true and 0 for false.
		dest.writeInt(fullScreen?1:0);
		dest.writeDouble(width);
		dest.writeDouble(height);
		dest.writeParcelableArray(imageList.toArray(new DynamicISImage[0]), 0);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		orientation = in.readInt();
		transition = in.readInt();
		selectionGesture = in.readInt();
		// Only exactly 1 maps to true; any other int, including 0, gives false.
		fullScreen = in.readInt()==1?true:false;
		width = in.readDouble();
		height = in.readDouble();
		Parcelable[] parcelables = in.readParcelableArray(DynamicGalleryImage.class.getClassLoader());
		// A new list replaces any existing one, so reading never mixes old and new images. This
		// also covers the Parcel constructor, which does not call this().
		imageList = new ArrayList<DynamicISImage>();
		for (Parcelable parcelable:parcelables){
			if(parcelable instanceof DynamicISImage){
				imageList.add((DynamicISImage) parcelable);
			}
		}
	}

	public int getOrientation() {
		return orientation;
	}

}
