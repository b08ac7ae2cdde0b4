/*
 * Holds a checkbox element's label, default checked state, mandatory flag and error colour, and
 * parcels them after the DynamicElement fields. The two booleans share one two-element array in
 * the parcel: index 0 is the default state and index 1 is the mandatory flag. writeToParcel and
 * readFromParcel must keep both the array length and the meaning of each index in step.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicCheckbox extends DynamicElement implements Parcelable
{
	private String displayText;
	private boolean defaultState;
	private boolean isMandatory;
	private int errorColor;

	public DynamicCheckbox()
	{

	}

	public String getDisplayText()
	{
		return this.displayText;
	}

	public void setDisplayText(String displayText)
	{
		this.displayText = displayText;
	}

	public boolean getDefaultState()
	{
		return defaultState;
	}

	public void setDefaultState(boolean defaultState)
	{
		this.defaultState = defaultState;
	}

	public boolean isMandatory()
	{
		return this.isMandatory;
	}

	public void setMandatory(boolean isMandatory)
	{
		this.isMandatory = isMandatory;
	}

	public int getErrorColor()
	{
		return errorColor;
	}

	public void setErrorColor(int errorColor)
	{
		this.errorColor = errorColor;
	}

	// ////////////////////////////////////////////////////
	// Parcelable things below

	public static final Parcelable.Creator<DynamicCheckbox> CREATOR = new Parcelable.Creator<DynamicCheckbox>()
	{
		public DynamicCheckbox createFromParcel(Parcel in)
		{
			return new DynamicCheckbox(in);
		}

		public DynamicCheckbox[] newArray(int size)
		{
			return new DynamicCheckbox[size];
		}
	};

	public DynamicCheckbox(Parcel in)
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

		dest.writeString(this.displayText);

		boolean[] array = new boolean[2];
		array[0] = defaultState;
		array[1] = this.isMandatory;
		dest.writeBooleanArray(array);

		// The error colour is written after the boolean array and must also be read after it.
		dest.writeInt(errorColor);
	}

	public void readFromParcel(Parcel in)
	{
		super.readFromParcel(in);

		this.displayText = in.readString();

		// The array length must be 2 to match what writeToParcel stored; Parcel.readBooleanArray
		// rejects a different length.
		boolean[] b = new boolean[2];
		in.readBooleanArray(b);
		this.defaultState = b[0];
		this.isMandatory = b[1];

		errorColor = in.readInt();
	}

}
