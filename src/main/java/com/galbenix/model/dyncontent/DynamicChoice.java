/*
 * Models a choice element with a list of DynamicChoiceOption entries, a default option uuid, size,
 * a mandatory flag and an error colour. The parcel holds the DynamicElement fields, then the
 * default uuid, width, height, a one-element boolean array, the error colour, an explicit option
 * count and finally the typed option list. readFromParcel consumes exactly that sequence.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class DynamicChoice extends DynamicElement implements Parcelable
{
	private String defaultOptionUuid;
	private List<DynamicChoiceOption> options;
	private int width;
	private int height;
	private boolean isMandatory;
	private int errorColor;

	public DynamicChoice()
	{
		// Options start as an empty list so addOption can append straight away.
		options = new ArrayList<>();
	}

	public void setMandatory(boolean mandatory)
	{
		this.isMandatory = mandatory;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public void setDefaultOptionUuid(String defaultOptionUuid)
	{
		this.defaultOptionUuid = defaultOptionUuid;
	}

	public String getDefaultOptionUuid()
	{
		return this.defaultOptionUuid;
	}

	public List<DynamicChoiceOption> getOptions()
	{
		return this.options;
	}

	public void addOption(DynamicChoiceOption option)
	{
		options.add(option);
	}

	// /////////////////////////////////////////
	// Parcelable things

	public static final Parcelable.Creator<DynamicChoice> CREATOR = new Parcelable.Creator<DynamicChoice>()
	{
		public DynamicChoice createFromParcel(Parcel in)
		{
			return new DynamicChoice(in);
		}

		public DynamicChoice[] newArray(int size)
		{
			return new DynamicChoice[size];
		}
	};

	public DynamicChoice(Parcel in)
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

		dest.writeString(defaultOptionUuid);

		dest.writeInt(width);

		dest.writeInt(height);

		boolean[] array = new boolean[1];
		array[0] = this.isMandatory;
		dest.writeBooleanArray(array);

		dest.writeInt(errorColor);

		// This count is written in addition to the length that writeTypedList stores itself.
		// readFromParcel reads it first, so removing it on either side shifts every later value.
		dest.writeInt(options.size());
		dest.writeTypedList(options);
	}

	public void readFromParcel(Parcel in)
	{
		super.readFromParcel(in);

		defaultOptionUuid = in.readString();
		width = in.readInt();
		height = in.readInt();

		boolean[] b = new boolean[1];
		in.readBooleanArray(b);
		this.isMandatory = b[0];

		errorColor = in.readInt();

		int size = in.readInt();

		// The count only sets the initial capacity of the new list; readTypedList then fills it
		// with options built by DynamicChoiceOption.CREATOR.
		this.options = new ArrayList<>(size);
		in.readTypedList(this.options, DynamicChoiceOption.CREATOR);
	}

}
