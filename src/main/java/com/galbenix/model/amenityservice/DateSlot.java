package com.galbenix.model.amenityservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One time slot of an amenity service on one day; DateSlotList carries it in a parcel.
 */
public class DateSlot implements Parcelable {
	private long date;
	private int index;
	private boolean available;
	private boolean mine;

	public static final Parcelable.Creator<DateSlot> CREATOR = new Parcelable.Creator<DateSlot>() {

		@Override
		public DateSlot createFromParcel(Parcel source) {
			return new DateSlot(source);
		}

		@Override
		public DateSlot[] newArray(int size) {
			return new DateSlot[size];
		}
	};

	public DateSlot() {
	}

	public DateSlot(Parcel source) {
		readFromParcel(source);
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public boolean isMine() {
		return mine;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the parcel layout; readFromParcel reads it back in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(date);
		dest.writeInt(index);
		dest.writeBooleanArray(new boolean[] { available, mine });
	}

	public void readFromParcel(Parcel in) {
		date = in.readLong();
		index = in.readInt();
		boolean[] b = new boolean[2];
		in.readBooleanArray(b);
		available = b[0];
		mine = b[1];
	}
}
