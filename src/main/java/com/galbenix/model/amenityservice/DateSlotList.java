/*
 * Lists the DateSlot entries for an amenity date, carrying a slot length, an availability flag and
 * a reason as extra fields. Because it extends ArrayList, the slots are this object's own
 * elements, and it implements Parcelable to be passed through a Parcel. writeToParcel writes the
 * three scalar fields, then the slots, and readFromParcel reads them back in that order.
 */
package com.galbenix.model.amenityservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DateSlotList extends ArrayList<DateSlot> implements Parcelable {

	private int slotLength;
	private boolean isAvailable;
	private String availableReason;
	
	public DateSlotList() {
		
	}
	
	public DateSlotList(Parcel source) {
		readFromParcel(source);
	}
	
	public int getSlotLength() {
		return slotLength;
	}

	public void setSlotLength(int slotLength) {
		this.slotLength = slotLength;
	}

	public boolean isAvailable() {
		return isAvailable;
	}

	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}

	public void setAvailableReason(String availableReason) {
		this.availableReason = availableReason;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(slotLength);
		// The flag travels as a one-element boolean array, so readFromParcel must read a
		// one-element array at this same position.
		dest.writeBooleanArray(new boolean[]{ isAvailable });
		dest.writeString(availableReason);
		dest.writeTypedList(new ArrayList<DateSlot>(this));
	}

	public void readFromParcel(Parcel in) {
		slotLength = in.readInt();
		boolean[] b = new boolean[1];
		in.readBooleanArray(b);
		isAvailable = b[0];
		availableReason = in.readString();
		List<DateSlot> list = new ArrayList<DateSlot>();
		in.readTypedList(list, DateSlot.CREATOR);
		// Appends to whatever is already in the list, so reading into a non-empty instance keeps
		// its old slots before the unparcelled ones.
		addAll(list);
	}
	
	public static final Creator<DateSlotList> CREATOR = new Creator<DateSlotList>() {
		
		@Override
		public DateSlotList createFromParcel(Parcel source) {
			return new DateSlotList(source);
		}

		@Override
		public DateSlotList[] newArray(int size) {
			return new DateSlotList[size];
		}
		
	};
	
}
