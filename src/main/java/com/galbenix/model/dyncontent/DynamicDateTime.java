/*
 * Holds a date, time or date-time picker element: its Type, label, minute interval, default,
 * minimum and maximum dates stored as longs, a mandatory flag and an error colour. The parcel
 * appends these to the DynamicElement fields in a fixed order: the mandatory flag in a one-element
 * boolean array, the Type enum as a Serializable, the label, the interval, the three dates and the
 * error colour. readFromParcel reads them back in that order.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

public final class DynamicDateTime extends DynamicElement implements Parcelable
{
	private boolean isMandatory;
	private Type type;
	private String displayText;
	private int minuteInterval;
	/**
	 * The three date fields are copied as-is by the setters and the parcel code; nothing here
	 * keeps minimumDate at or below maximumDate or keeps the default between them.
	 */
	private long defaultDate;
	private long minimumDate;
	private long maximumDate;
	private int errorColor;

	public enum Type
	{
		DATE, TIME, DATE_TIME
	}

	public DynamicDateTime()
	{
	}

	public boolean isMandatory()
	{
		return isMandatory;
	}

	public void setMandatory(boolean isMandatory)
	{
		this.isMandatory = isMandatory;
	}

	public Type getType()
	{
		return type;
	}

	public void setType(Type type)
	{
		this.type = type;
	}

	public String getDisplayText()
	{
		return displayText;
	}

	public void setDisplayText(String displayText)
	{
		this.displayText = displayText;
	}

	public int getMinuteInterval()
	{
		return minuteInterval;
	}

	public void setMinuteInterval(int minuteInterval)
	{
		this.minuteInterval = minuteInterval;
	}

	public long getDefaultDate()
	{
		return defaultDate;
	}

	public void setDefaultDate(long defaultDate)
	{
		this.defaultDate = defaultDate;
	}

	public long getMinimumDate()
	{
		return minimumDate;
	}

	public void setMinimumDate(long minimumDate)
	{
		this.minimumDate = minimumDate;
	}

	public long getMaximumDate()
	{
		return maximumDate;
	}

	public void setMaximumDate(long maximumDate)
	{
		this.maximumDate = maximumDate;
	}

	public int getErrorColor()
	{
		return errorColor;
	}

	public void setErrorColor(int errorColor)
	{
		this.errorColor = errorColor;
	}

	// ////////////////////////////////////////////
	// Parcelable things
	public static final Parcelable.Creator<DynamicDateTime> CREATOR = new Parcelable.Creator<DynamicDateTime>()
	{
		public DynamicDateTime createFromParcel(Parcel in)
		{
			return new DynamicDateTime(in);
		}

		public DynamicDateTime[] newArray(int size)
		{
			return new DynamicDateTime[size];
		}
	};

	public DynamicDateTime(Parcel in)
	{
		readFromParcel(in);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);

		boolean[] array = new boolean[1];
		array[0] = this.isMandatory;
		dest.writeBooleanArray(array);

		// Java serialization stores an enum by its constant name, and readFromParcel casts the
		// result back to Type.
		dest.writeSerializable(type);

		dest.writeString(displayText);

		dest.writeInt(minuteInterval);

		dest.writeLong(defaultDate);

		dest.writeLong(minimumDate);

		dest.writeLong(maximumDate);

		dest.writeInt(errorColor);
	}

	public void readFromParcel(Parcel in)
	{
		super.readFromParcel(in);

		// The array length must match the single element written by writeToParcel, or
		// Parcel.readBooleanArray rejects it.
		boolean[] b = new boolean[1];
		in.readBooleanArray(b);
		this.isMandatory = b[0];

		type = (Type) in.readSerializable();

		displayText = in.readString();

		minuteInterval = in.readInt();

		defaultDate = in.readLong();

		minimumDate = in.readLong();

		maximumDate = in.readLong();

		errorColor = in.readInt();
	}
}
