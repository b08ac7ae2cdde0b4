/*
 * Holds the data of one configurable button, including its text, images, link target, size,
 * alignment, group and two free string arguments, and carries it between Android components as a
 * Parcelable. writeToParcel first lets DynamicElement write the shared element fields and then
 * appends the button's own fields. readFromParcel consumes them in the same order, so the two
 * methods must be changed together. Objects come back from a parcel through CREATOR, which calls
 * the Parcel constructor, which in turn calls readFromParcel.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicButton extends DynamicElement implements Parcelable
{
	private String displayText;
	private String imageUrl;
	private String linkUUID;
	private int type;
	private boolean inThirdPartyApiForm;
	private String arg1;
	private String arg2;
	private String selectedImageUrl;
	private int bytesize;
	private int width;
	private int height;
	private int textAlignment;
	private String group;

	public DynamicButton()
	{

	}

	public String getDisplayText()
	{
		return displayText;
	}

	public void setDisplayText(String displayText)
	{
		this.displayText = displayText;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public String getLinkUUID()
	{
		return linkUUID;
	}

	public void setLinkUUID(String linkUUID)
	{
		this.linkUUID = linkUUID;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setInThirdPartyApiForm(boolean val)
	{
		this.inThirdPartyApiForm = val;
	}

	public boolean isInThirdPartyApiForm()
	{
		return inThirdPartyApiForm;
	}

	public String getArg1()
	{
		return arg1;
	}

	public void setArg1(String arg1)
	{
		this.arg1 = arg1;
	}

	public String getArg2()
	{
		return arg2;
	}

	public void setArg2(String arg2)
	{
		this.arg2 = arg2;
	}

	public String getSelectedImageUrl()
	{
		return selectedImageUrl;
	}

	public void setSelectedImageUrl(String selectedImageUrl)
	{
		this.selectedImageUrl = selectedImageUrl;
	}

	public void setBytesize(int bytesize)
	{
		this.bytesize = bytesize;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getTextAlignment()
	{
		return textAlignment;
	}

	public void setTextAlignment(int textAlignment)
	{
		this.textAlignment = textAlignment;
	}

	public String getGroup()
	{
		return group;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}

	/**
	 * Rebuilds buttons when a parcel is read; each instance is filled by the Parcel constructor.
	 */
	public static final Parcelable.Creator<DynamicButton> CREATOR = new Parcelable.Creator<DynamicButton>()
	{
		public DynamicButton createFromParcel(Parcel in)
		{
			return new DynamicButton(in);
		}

		public DynamicButton[] newArray(int size)
		{
			return new DynamicButton[size];
		}
	};

	public DynamicButton(Parcel in)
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
		// The base fields go first because readFromParcel reads them first through
		// super.readFromParcel. The order of these writes is the parcel format, and arg1, arg2 and
		// group come after the numeric fields rather than in declaration order.
		super.writeToParcel(dest, flags);

		dest.writeString(displayText);
		dest.writeString(imageUrl);
		dest.writeString(linkUUID);
		dest.writeInt(type);
		dest.writeString(selectedImageUrl);
		dest.writeInt(bytesize);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(textAlignment);
		dest.writeString(arg1);
		dest.writeString(arg2);
		dest.writeString(group);

		// The flag travels as a one-element boolean array. readFromParcel must allocate an array
		// of the same length, because Parcel.readBooleanArray throws when the stored length
		// differs.
		boolean[] array = new boolean[1];
		array[0] = inThirdPartyApiForm;
		dest.writeBooleanArray(array);
	}

	/**
	 * Overwrites every field, base fields included, starting from the current parcel position. It
	 * expects a parcel laid out by writeToParcel of a DynamicButton.
	 */
	public void readFromParcel(Parcel in)
	{
		super.readFromParcel(in);

		displayText = in.readString();
		imageUrl = in.readString();
		linkUUID = in.readString();
		type = in.readInt();
		selectedImageUrl = in.readString();
		bytesize = in.readInt();
		width = in.readInt();
		height = in.readInt();
		textAlignment = in.readInt();
		arg1 = in.readString();
		arg2 = in.readString();
		group = in.readString();

		boolean[] arrBoolean = new boolean[1];
		in.readBooleanArray(arrBoolean);
		inThirdPartyApiForm = arrBoolean[0];
	}

}
