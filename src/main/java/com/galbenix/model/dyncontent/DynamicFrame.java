/*
 * Describes one frame of a frameset: its uuid, its frameset and page uuids, its name, a size with
 * a size type, and a transition with its time. It is Parcelable on its own rather than a
 * DynamicElement. Its parcel order differs from the field order, with the name written last after
 * the transition time, and readFromParcel mirrors that order exactly.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicFrame implements Parcelable
{
	private String uuid;
	private String framesetUuid;
	private String pageUuid;
	private String frameName;
	private double size;
	/**
	 * A default-constructed frame reports a size type of "Percentage"; a frame read from a parcel
	 * takes whatever string was written.
	 */
	private String sizeType = "Percentage";
	private int transition;
	private double transitionTime;

	public DynamicFrame()
	{
	}

	/**
	 * Used by CREATOR; fills every field from the current parcel position.
	 */
	public DynamicFrame(Parcel in)
	{
		readFromParcel(in);
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public String getPageUuid()
	{
		return pageUuid;
	}

	public void setPageUuid(String pageUuid)
	{
		this.pageUuid = pageUuid;
	}

	public String getFrameName()
	{
		return frameName;
	}

	public void setFrameName(String frameName)
	{
		this.frameName = frameName;
	}

	public double getSize()
	{
		return size;
	}

	public void setSize(double size)
	{
		this.size = size;
	}

	public String getSizeType()
	{
		return sizeType;
	}

	public void setSizeType(String type)
	{
		this.sizeType = type;
	}

	public int getTransition()
	{
		return transition;
	}

	public void setTransition(int transition)
	{
		this.transition = transition;
	}

	public double getTransitionTime()
	{
		return transitionTime;
	}

	public void setFramesetUuid(String framesetUuid)
	{
		this.framesetUuid = framesetUuid;
	}

	public void setTransitionTime(double time)
	{
		this.transitionTime = time;
	}

	public static final Parcelable.Creator<DynamicFrame> CREATOR = new Parcelable.Creator<DynamicFrame>()
	{

		@Override
		public DynamicFrame createFromParcel(Parcel source)
		{
			return new DynamicFrame(source);
		}

		@Override
		public DynamicFrame[] newArray(int size)
		{
			return new DynamicFrame[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(uuid);
		dest.writeString(framesetUuid);
		dest.writeString(pageUuid);
		// size and transitionTime are doubles and must be read with readDouble at the same
		// positions, or every later field shifts.
		dest.writeDouble(size);
		dest.writeString(sizeType);
		dest.writeInt(transition);
		dest.writeDouble(transitionTime);
		dest.writeString(frameName);
	}

	public void readFromParcel(Parcel in)
	{
		this.uuid = in.readString();
		this.framesetUuid = in.readString();
		this.pageUuid = in.readString();
		this.size = in.readDouble();
		this.sizeType = in.readString();
		this.transition = in.readInt();
		this.transitionTime = in.readDouble();
		this.frameName = in.readString();
	}
}
