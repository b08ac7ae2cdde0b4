/*
 * Base class for the content elements, holding the fields they share: uuid, page uuid, display
 * order, font, text colour, alignment, background colour and an image scale. Subclasses that call
 * super.writeToParcel and super.readFromParcel get these eight fields at the start of their
 * parcel, in the order fixed by the two methods here. Two string setters turn hex colour text into
 * colour ints with fallbacks, and equality is based on uuid alone.
 */
package com.galbenix.model.dyncontent;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.galbenix.utils.ScalingUtils;
import com.galbenix.utils.StringUtils;

public abstract class DynamicElement implements Parcelable
{
	private String uuid;
	private String pageUuid;
	private int displayOrder;
	private String font;
	private int textColor;
	private int alignment;
	private int backgroundColor;

	private int imageScale;

	private static int displayDensity = -1;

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
		return this.pageUuid;
	}

	public void setPageUuid(String pageUuid)
	{
		this.pageUuid = pageUuid;
	}

	public int getDisplayOrder()
	{
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder)
	{
		this.displayOrder = displayOrder;
	}

	public String getFont()
	{
		return font;
	}

	public void setFont(String font)
	{
		this.font = font;
	}

	public int getTextColor()
	{
		return textColor;
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}

	/**
	 * Null and strings shorter than 7 characters fall back to black; any string of 7 or more
	 * characters is handed to StringUtils.parseColor.
	 */
	public void setTextColor(String hexValue)
	{
		if (hexValue == null || hexValue.length() < 7)
		{
			this.textColor = Color.BLACK;
		}
		else
		{
			this.textColor = StringUtils.parseColor(hexValue);
		}
	}

	public int getAlignment()
	{
		return alignment;
	}

	public void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}

	public int getBackgroundColor()
	{
		return this.backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Computed as 2 divided by ScalingUtils.getImageScale(); for example, a scale of 2 gives 1.0
	 * and a scale of 4 gives 0.5.
	 */
	public double getImageScale(Context context)
	{
		return 2. / ScalingUtils.getImageScale();
	}

	public void setImageScale(int imageScale)
	{
		// Zero is stored as 1, so this setter never stores an image scale of 0.
		if (imageScale == 0)
		{
			this.imageScale = 1;
		}
		else
		{
			this.imageScale = imageScale;
		}
	}

	public void setBackgroundColor(String hexValue)
	{
		// Unlike setTextColor(String), only strings of exactly 7 characters are parsed. Null, or
		// any other length such as a 9-character value, yields a transparent background.
		if (hexValue == null || hexValue.length() != 7)
		{
			this.backgroundColor = Color.TRANSPARENT;
		}
		else
		{
			this.backgroundColor = StringUtils.parseColor(hexValue);
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		// Elements are equal when their uuids match, even across subclasses, and uuid must be
		// non-null on the receiver. getUuid reads the uuid of a subclass that keeps its own.
		if (obj instanceof DynamicElement)
		{
			DynamicElement that = (DynamicElement) obj;
			return this.getUuid().equals(that.getUuid());
		}
		else
		{
			return false;
		}
	}

	public static final Parcelable.Creator<DynamicElement> CREATOR = new Parcelable.Creator<DynamicElement>()
	{

		@Override
		public DynamicElement createFromParcel(Parcel in)
		{
			// The class is abstract, so this creator builds nothing and returns null; each
			// subclass shown here declares its own CREATOR.
			return null;
		}

		@Override
		public DynamicElement[] newArray(int size)
		{
			return new DynamicElement[size];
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
		dest.writeString(this.uuid);
		dest.writeString(this.pageUuid);
		dest.writeInt(this.displayOrder);
		dest.writeString(font);
		dest.writeInt(this.textColor);
		dest.writeInt(this.alignment);
		dest.writeInt(this.backgroundColor);
		dest.writeInt(imageScale);
	}

	public void readFromParcel(Parcel in)
	{
		this.uuid = in.readString();
		this.pageUuid = in.readString();
		this.displayOrder = in.readInt();
		this.font = in.readString();
		this.textColor = in.readInt();
		this.alignment = in.readInt();
		this.backgroundColor = in.readInt();
		this.imageScale = in.readInt();
	}
}
