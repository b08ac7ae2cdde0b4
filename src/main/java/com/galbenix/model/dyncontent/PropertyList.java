/*
 * Keeps an ordered list of Property entries that can be looked up by position or by uuid, and
 * parcels them after DynamicElement's fields. The no-argument constructor creates the empty list,
 * while the Parcel constructor builds the list inside readFromParcel instead.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PropertyList extends DynamicElement {
	
	public static final Parcelable.Creator<PropertyList> CREATOR = new Parcelable.Creator<PropertyList>() {
		public PropertyList createFromParcel(Parcel in) {
			return new PropertyList(in);
		}

		public PropertyList[] newArray(int size) {
			return new PropertyList[size];
		}
	};

	private ArrayList<Property> properties;

	public PropertyList() {
		properties= new ArrayList<Property>();
	}

	
	public PropertyList(Parcel in) {
		readFromParcel(in);
	}

	public void add(Property property) {
		properties.add(property);
	}
	
	public Property get(int i){
		return properties.get(i);
	}
	
	/**
	 * Scans the list in insertion order and returns the first entry whose uuid equals the
	 * argument, or null if no entry matches.
	 */
	public Property get(String uuid){
		for (Property p : properties) {
			if(p.getUuid().equals(uuid)) return p;
		}
		return null;
	}
	
	/**
	 * Returns the backing list itself, so any change made by the caller changes this object.
	 */
	public List<Property> getAll(){
		return properties;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(properties.size());
		dest.writeTypedList(properties);
	}
	
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		// The leading count only sets the capacity of the new list, and readTypedList then fills
		// it. The count and the list must therefore keep the same order as in writeToParcel.
		int length = in.readInt();
		properties = new ArrayList<Property>(length);
		in.readTypedList(properties, Property.CREATOR);
	}

	public int size() {
		return properties.size();
	}
}
