/*
 * Carries the server's version for one data type and whether the update is forced. writeToParcel
 * and readFromParcel move the same three fields in the same order, and CREATOR rebuilds an
 * instance from a parcel through the Parcel constructor.
 */
package com.galbenix.lang;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Server version of one data type, from GetDatabaseVersion. Parcelable, because the
 * missing updates travel to UpdateActivity in an intent.
 */
public class DataUpdate implements Parcelable {

	private DataType dataType;
	private String version;
	private boolean force;

	public DataUpdate() {
	}

	public DataUpdate(Parcel in) {
		readFromParcel(in);
	}

	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(version);
		// The boolean travels as an int, 1 for true and 0 for false; the order and types written
		// here must match readFromParcel exactly, or every later field reads wrong.
		dest.writeInt(force ? 1 : 0);
		// Written as a Serializable; readFromParcel casts it back to DataType.
		dest.writeSerializable(dataType);
	}

	public void readFromParcel(Parcel in) {
		version = in.readString();
		// Any value other than 1 reads back as false.
		force = in.readInt() == 1;
		dataType = (DataType) in.readSerializable();
	}

	public static final Parcelable.Creator<DataUpdate> CREATOR = new Parcelable.Creator<DataUpdate>() {
		@Override
		public DataUpdate createFromParcel(Parcel in) {
			return new DataUpdate(in);
		}

		@Override
		public DataUpdate[] newArray(int size) {
			return new DataUpdate[size];
		}
	};
}
