/*
 * Wraps a DynamicPage together with its display order so a carousel can hold its pages as
 * parcelable entries. The page is written with writeValue, which records its type, and is read
 * back with readValue using DynamicPage's class loader, followed by the order int.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DynamicCarouselPage implements Serializable, Parcelable
{
	private DynamicPage page;
	private int displayOrder;

	public static final Parcelable.Creator<DynamicCarouselPage> CREATOR = new Parcelable.Creator<DynamicCarouselPage>()
	{

		@Override
		public DynamicCarouselPage createFromParcel(Parcel in)
		{
			// An empty parcel yields null instead of an entry, so lists read through this creator
			// may contain null items.
			if (in.dataSize() > 0)
			{
				return new DynamicCarouselPage(in);
			}
			else
			{
				return null;
			}
		}

		@Override
		public DynamicCarouselPage[] newArray(int size)
		{
			return new DynamicCarouselPage[size];
		}
	};

	public DynamicCarouselPage()
	{
	}

	public DynamicCarouselPage(Parcel in)
	{
		if (in.dataSize() > 0)
		{
			readFromParcel(in);
		}
	}

	public DynamicPage getPage()
	{
		return this.page;
	}

	public void setPage(DynamicPage dynPage)
	{
		this.page = dynPage;
	}

	public void setDisplayOrder(int displayOrder)
	{
		this.displayOrder = displayOrder;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(page);
		dest.writeInt(displayOrder);
	}

	public void readFromParcel(Parcel in)
	{
		try
		{
			page = (DynamicPage) in.readValue(DynamicPage.class.getClassLoader());

			displayOrder = in.readInt();
		}
		catch (RuntimeException ex)
		{
			ex.printStackTrace();
		}
	}

}
