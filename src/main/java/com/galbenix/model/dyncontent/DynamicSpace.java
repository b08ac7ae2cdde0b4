/*
 * An empty gap element whose size is given as text and stored in pixels. It parcels width and
 * height after the superclass part. setSize parses the text and converts points through the image
 * scale.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.galbenix.utils.ScalingUtils;

/**
 * Empty space between elements. The size is "height" or "width,height" in points; a missing
 * width fills the parent. Points are turned into pixels with the image scale.
 */
public class DynamicSpace extends DynamicElement implements Parcelable {

	/**
	 * The default is MATCH_PARENT, so a size with one number fills the parent's width. The width
	 * also stays at its current value when setSize gets null or blank text.
	 */
	private int width = ViewGroup.LayoutParams.MATCH_PARENT;
	private int height;

	public DynamicSpace() {
	}

	public DynamicSpace(Parcel in) {
		readFromParcel(in);
	}

	public void setSize(String size) {
		if (size == null || size.trim().length() == 0) {
			return;
		}
		// The text splits on ',', 'x' or 'X'. At scale 2.0, "12,30" gives width 24 and height 60,
		// while "40" leaves the width alone and sets height 80. "12," has its trailing empty part
		// dropped by split, so the 12 is read as the height.
		String[] parts = size.split("[,xX]");
		if (parts.length > 1) {
			width = toPixels(parts[0]);
		}
		height = toPixels(parts[parts.length - 1]);
	}

	private static int toPixels(String points) {
		// A part that is not a number throws NumberFormatException. The cast truncates, so 1.5
		// points at scale 1.5 gives 2.25 and then 2 pixels.
		return (int) (Double.parseDouble(points.trim()) * ScalingUtils.getImageScale());
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		width = in.readInt();
		height = in.readInt();
	}

	public static final Parcelable.Creator<DynamicSpace> CREATOR = new Parcelable.Creator<DynamicSpace>() {
		@Override
		public DynamicSpace createFromParcel(Parcel in) {
			return new DynamicSpace(in);
		}

		@Override
		public DynamicSpace[] newArray(int size) {
			return new DynamicSpace[size];
		}
	};
}
