/*
 * Holds a frameset element: a uuid, an orientation value and an ordered list of DynamicFrame
 * children, on top of the DynamicElement state. writeToParcel and readFromParcel handle the
 * superclass part first and then these fields in one fixed order. The Parcel constructor and
 * CREATOR depend on that order to rebuild an instance.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DynamicFrameset extends DynamicElement implements Parcelable {
	private String uuid;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orintation) {
		this.orientation = orintation;
	}

	private int orientation;
	private List<DynamicFrame> frames;

	public static final Parcelable.Creator<DynamicFrameset> CREATOR
	= new Parcelable.Creator<DynamicFrameset>() {
		public DynamicFrameset createFromParcel(Parcel in) {
			return new DynamicFrameset(in);
		}

		public DynamicFrameset[] newArray(int size) {
			return new DynamicFrameset[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public DynamicFrameset() {
		this.setFrames(new ArrayList<DynamicFrame>());
	}

	/**
	 * Calling this() first gives readFromParcel an empty frames list to append to.
	 */
	public DynamicFrameset(Parcel in) {
		this();
		readFromParcel(in);
	}

	public List<DynamicFrame> getFrames() {
		return frames;
	}

	public void setFrames(List<DynamicFrame> frames) {
		this.frames = frames;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(uuid);
		dest.writeInt(orientation);
		// The frames are written as a parcelable array, so each element carries its class name and
		// is read back through the DynamicFrame class loader.
		dest.writeParcelableArray(frames.toArray(new DynamicFrame[0]), 0);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		uuid = in.readString();
		orientation = in.readInt();
		Parcelable[] parcelables = in.readParcelableArray(DynamicFrame.class.getClassLoader());
		// Entries are appended to the existing list, and any entry that is not a DynamicFrame is
		// dropped.
		for (Parcelable parcelable:parcelables){
			if(parcelable instanceof DynamicFrame){
				frames.add((DynamicFrame)parcelable);
			}
		}
	}

}
