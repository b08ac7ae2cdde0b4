package com.galbenix.model.valet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How often a scheduled valet request repeats (a row of ValetRecurrenceTypes). The type is the
 * label shown in the recurrence spinner; the id is sent with the request.
 */
public class ServiceRecurrence implements Parcelable {
	private int id;
	private String type;

	public ServiceRecurrence() {
	}

	public ServiceRecurrence(Parcel in) {
		id = in.readInt();
		type = in.readString();
	}

	public static final Parcelable.Creator<ServiceRecurrence> CREATOR = new Parcelable.Creator<ServiceRecurrence>() {
		public ServiceRecurrence createFromParcel(Parcel in) {
			return new ServiceRecurrence(in);
		}

		public ServiceRecurrence[] newArray(int size) {
			return new ServiceRecurrence[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(type);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return type;
	}
}
