/*
 * Holds the display, image, link and layout settings of one button entry and carries them across
 * Android Parcels. Its values are set through plain setters. writeToParcel first lets DynamicTable
 * write its own state and then appends this class's fields, and readFromParcel reads them back in
 * that same order, so the two methods must always be changed together. The CREATOR rebuilds an
 * instance by calling the Parcel constructor, which delegates to readFromParcel.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicTableButton extends DynamicTable implements Parcelable{
	
	/**
	 * The Android framework uses this to rebuild instances from a Parcel; newArray only allocates
	 * an empty array of the requested size.
	 */
	public static final Parcelable.Creator<DynamicTableButton> CREATOR = new Parcelable.Creator<DynamicTableButton>() {
		public DynamicTableButton createFromParcel(Parcel in) {
			return new DynamicTableButton(in);
		}

		public DynamicTableButton[] newArray(int size) {
			return new DynamicTableButton[size];
		}
	};

	private String displayText;
	private String imageUrl;
	private String linkUUID;
	private int type;
	/**
	 * Has a getter but no setter, so its value comes only from readFromParcel; otherwise it stays
	 * false.
	 */
	private boolean inThirdPartyApiForm;
	
	private String arg1;
	private String arg2;
	private String selectedImageUrl;
	/**
	 * Set through setBytesize and parcelled, but no getter reads it back.
	 */
	private int bytesize; 
	private int width;
	private int height;
	private int textAlignment;
	private String group;

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUUID() {
		return linkUUID;
	}

	public void setLinkUUID(String linkUUID) {
		this.linkUUID = linkUUID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isInThirdPartyApiForm() {
		return inThirdPartyApiForm;
	}

	public String getArg1() {
		return arg1;
	}

	public void setArg1(String arg1) {
		this.arg1 = arg1;
	}

	public String getArg2() {
		return arg2;
	}

	public void setArg2(String arg2) {
		this.arg2 = arg2;
	}

	public String getSelectedImageUrl() {
		return selectedImageUrl;
	}

	public void setSelectedImageUrl(String selectedImageUrl) {
		this.selectedImageUrl = selectedImageUrl;
	}

	public void setBytesize(int bytesize) {
		this.bytesize = bytesize;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getTextAlignment() {
		return textAlignment;
	}

	public void setTextAlignment(int textAlignment) {
		this.textAlignment = textAlignment;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public DynamicTableButton() {
		super();
	}
	
	/* Constructor used for Parcelable */
	public DynamicTableButton(Parcel in) {
		// DynamicTable's no-argument constructor runs implicitly first, then every field, the
		// parent's included, is filled from the parcel.
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent's data comes first in the stream; readFromParcel calls super.readFromParcel
		// first for the same reason.
		super.writeToParcel(dest, flags);
		dest.writeString(displayText);
		dest.writeString(imageUrl);
		dest.writeString(linkUUID);
		dest.writeInt(type);
		dest.writeString(selectedImageUrl);
		dest.writeInt(bytesize);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(textAlignment);
		dest.writeString(arg1);
		dest.writeString(arg2);
		dest.writeString(group);
		// The single flag travels as a one-element boolean array, so the reading side must
		// allocate an array of exactly length 1.
		dest.writeBooleanArray(new boolean[]{ inThirdPartyApiForm });
	}
	
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		displayText = in.readString();
		imageUrl = in.readString();
		linkUUID= in.readString();
		type= in.readInt();
		selectedImageUrl= in.readString();
		bytesize= in.readInt();
		width= in.readInt();
		height= in.readInt();
		textAlignment= in.readInt();
		arg1= in.readString();
		arg2= in.readString();
		group= in.readString();
		// readBooleanArray needs an array of the same length that was written, here 1; any other
		// length makes the read fail.
		boolean[] arrBoolean = new boolean[1];
		in.readBooleanArray(arrBoolean);
		inThirdPartyApiForm = arrBoolean[0];
	}

	
}
