package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of carousel pages, starting empty. It has its own CREATOR, so a parcel holding it
 * (such as a table's) reads it back whole.
 */
public class DynamicSuperSearch extends DynamicElement implements Serializable {

	private List<DynamicCarouselPage> pages = new ArrayList<DynamicCarouselPage>();

	public DynamicSuperSearch() {
	}

	public static final Parcelable.Creator<DynamicSuperSearch> CREATOR = new Parcelable.Creator<DynamicSuperSearch>() {

		@Override
		public DynamicSuperSearch createFromParcel(Parcel in) {
			return new DynamicSuperSearch(in);
		}

		@Override
		public DynamicSuperSearch[] newArray(int size) {
			return new DynamicSuperSearch[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeList(pages);
	}

	/**
	 * Restores the DynamicElement fields first, then the pages, in the order writeToParcel writes
	 * them.
	 */
	public DynamicSuperSearch(Parcel in) {
		readFromParcel(in);
		in.readList(pages, DynamicCarouselPage.class.getClassLoader());
	}
}
