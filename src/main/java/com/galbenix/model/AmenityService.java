/*
 * Carries the settings of one amenity service: ids, name, reservation and availability flags,
 * limits and increments, advance limits, image, attachment, description and terms. It moves them
 * across Android Parcels. writeToParcel writes the fields in a fixed order and readFromParcel
 * reads them back in that same order. The Parcel constructor and CREATOR both rebuild instances
 * through readFromParcel.
 */
package com.galbenix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AmenityService implements Parcelable {
	private int id;
	private int parentId;
	private String name;
	private boolean isReservable;
	private boolean isAvailable;
	private boolean isAdvanced;
	private String reason;
	private int minimum;
	private int maximum;
	private int increment;
	private int units;
	private int advanceMinUnits;
	private int advanceMinimum;
	private int advanceMaxUnits;
	private int advanceMaximum;
	private String imageUrl;
	private int attachmentId;
	private String attachmentName;
	private String attachmentUrl;
	private String attachmentText;
	private String description;
	private String terms;

	/**
	 * Leaves every int at 0, every boolean false and every string null until the setters fill
	 * them.
	 */
	public AmenityService() {
		
	}

	/**
	 * Rebuilds an instance from data written by writeToParcel; the parcel's read position must sit
	 * at the start of this object's data.
	 */
	public AmenityService(Parcel in) {
		readFromParcel(in);
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReservable(boolean isReservable) {
		this.isReservable = isReservable;
	}
	
	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setAdvanced(boolean isAdvanced) {
		this.isAdvanced = isAdvanced;
	}

	public void setMinimum(int minimum) {
		this.minimum = minimum;
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}

	public void setIncrement(int increment) {
		this.increment = increment;
	}

	public void setUnits(int units) {
		this.units = units;
	}

	public void setAdvanceMinUnits(int advanceMinUnits) {
		this.advanceMinUnits = advanceMinUnits;
	}

	public void setAdvanceMinimum(int advanceMinimum) {
		this.advanceMinimum = advanceMinimum;
	}

	public void setAdvanceMaxUnits(int advanceMaxUnits) {
		this.advanceMaxUnits = advanceMaxUnits;
	}

	public void setAdvanceMaximum(int advanceMaximum) {
		this.advanceMaximum = advanceMaximum;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(int attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

	public void setAttachmentText(String attachmentText) {
		this.attachmentText = attachmentText;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(parentId);
		dest.writeString(name);
		dest.writeString(reason);
		dest.writeInt(minimum);
		dest.writeInt(maximum);
		dest.writeInt(increment);
		dest.writeInt(units);
		dest.writeInt(advanceMinUnits);
		dest.writeInt(advanceMinimum);
		dest.writeInt(advanceMaxUnits);
		dest.writeInt(advanceMaximum);
		dest.writeString(imageUrl);
		dest.writeInt(attachmentId);
		dest.writeString(attachmentName);
		dest.writeString(attachmentUrl);
		dest.writeString(attachmentText);
		dest.writeString(description);
		dest.writeString(terms);
		// The three booleans travel as one array in the order reservable, available, advanced,
		// which readFromParcel unpacks by index 0, 1 and 2.
		dest.writeBooleanArray(new boolean[] { isReservable, isAvailable, isAdvanced });
	}

	/**
	 * Overwrites every field from the parcel, so it can also refresh an existing instance as well
	 * as fill a new one.
	 */
	public void readFromParcel(Parcel in) {
		id = in.readInt();
		parentId = in.readInt();
		name = in.readString();
		reason = in.readString();
		minimum = in.readInt();
		maximum = in.readInt();
		increment = in.readInt();
		units = in.readInt();
		advanceMinUnits = in.readInt();
		advanceMinimum = in.readInt();
		advanceMaxUnits = in.readInt();
		advanceMaximum = in.readInt();
		imageUrl = in.readString();
		attachmentId = in.readInt();
		attachmentName = in.readString();
		attachmentUrl = in.readString();
		attachmentText = in.readString();
		description = in.readString();
		terms = in.readString();
		// The array length must match the three values written, because readBooleanArray fills an
		// array sized by the caller.
		boolean[] b = new boolean[3];
		in.readBooleanArray(b);
		isReservable = b[0];
		isAvailable = b[1];
		isAdvanced = b[2];
	}


	/**
	 * Used by Android to recreate instances from a Parcel and to allocate typed arrays of them.
	 */
	public static final Parcelable.Creator<AmenityService> CREATOR = new Parcelable.Creator<AmenityService>() {
		public AmenityService createFromParcel(Parcel in) {
			return new AmenityService(in);
		}

		public AmenityService[] newArray(int size) {
			return new AmenityService[size];
		}
	};
}
