/*
 * Describes a carousel element: background image, time period, size, insets, scaling factor and an
 * ordered list of DynamicCarouselPage entries. It reuses the DynamicElement parcel layout, appends
 * its own fields and then the page list, and the Parcel constructor reads them back in the same
 * sequence.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DynamicCarousel extends DynamicElement implements Serializable
{
	private String backgroundImage;
	private int timePeriod;
	private int width;
	private int height;
	private String insets;
	private float scaling;

	private List<DynamicCarouselPage> pages;

	/**
	 * Starts with an empty, mutable page list, so getPages on a new carousel returns a list rather
	 * than null; setPages can still replace it with any list.
	 */
	public DynamicCarousel()
	{
		pages = new ArrayList<>();
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public void setInsets(String insets)
	{
		this.insets = insets;
	}

	public void setTimePeriod(int timePeriod)
	{
		this.timePeriod = timePeriod;
	}

	public void setBackgroundImage(String backgroundImage)
	{
		this.backgroundImage = backgroundImage;
	}

	public void setScaling(float scaling)
	{
		this.scaling = scaling;
	}

	public List<DynamicCarouselPage> getPages()
	{
		return this.pages;
	}

	public void setPages(List<DynamicCarouselPage> pages)
	{
		this.pages = pages;
	}

	// /////////////////////////
	// Parcelable things below

	public static final Parcelable.Creator<DynamicCarousel> CREATOR = new Parcelable.Creator<DynamicCarousel>()
	{

		@Override
		public DynamicCarousel createFromParcel(Parcel in)
		{
			return new DynamicCarousel(in);
		}

		@Override
		public DynamicCarousel[] newArray(int size)
		{
			return new DynamicCarousel[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeString(backgroundImage);
		dest.writeInt(timePeriod);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(insets);
		dest.writeFloat(scaling);
		// writeList stores each page with a type tag, so the reader must pass a class loader that
		// can resolve DynamicCarouselPage.
		dest.writeList(pages);
	}

	/**
	 * Restores the DynamicElement fields first, then the carousel's own fields and pages in the
	 * order writeToParcel writes them.
	 */
	public DynamicCarousel(Parcel in)
	{
		readFromParcel(in);
		backgroundImage = in.readString();
		timePeriod = in.readInt();
		width = in.readInt();
		height = in.readInt();
		insets = in.readString();
		scaling = in.readFloat();
		// A fresh list is created because readList appends to the list it is given.
		pages = new ArrayList<>();
		in.readList(pages, DynamicCarouselPage.class.getClassLoader());
	}
}
