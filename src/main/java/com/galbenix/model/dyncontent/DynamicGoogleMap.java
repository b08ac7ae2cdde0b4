/*
 * Describes a map element: centre latitude and longitude, span width and height, display width and
 * height, and a list of DynamicGoogleMapPOI points. The no-argument constructor creates the empty
 * point list. The Parcel constructor relies on that list before readFromParcel appends the points
 * it reads back. The uuid, the six doubles and the point array are written and read in one fixed
 * order.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DynamicGoogleMap extends DynamicElement implements Parcelable {
	private String uuid;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}


	public double getCenterLatitude() {
		return centerLatitude;
	}

	public void setCenterLatitude(double centerLatitude) {
		this.centerLatitude = centerLatitude;
	}

	public double getCenterLongitude() {
		return centerLongitude;
	}

	public void setCenterLongitude(double centerLongitude) {
		this.centerLongitude = centerLongitude;
	}

	public void setSpanWidth(double spanWidth) {
		this.spanWidth = spanWidth;
	}

	public void setSpanHeight(double spanHeight) {
		this.spanHeight = spanHeight;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	/**
	 * Coordinates and span are plain doubles with no range checks in this class.
	 */
	private double centerLatitude, centerLongitude;
	private double spanWidth, spanHeight, width, height;
	
	public List<DynamicGoogleMapPOI> getPOIList() {
		return poiList;
	}

	public void setPOIList(List<DynamicGoogleMapPOI> poiList) {
		this.poiList = poiList;
	}

	/**
	 * The no-argument constructor sets this to an empty ArrayList, and setPOIList replaces it;
	 * passing null would make writeToParcel throw at toArray.
	 */
	private List<DynamicGoogleMapPOI> poiList;

	public static final Parcelable.Creator<DynamicGoogleMap> CREATOR
	= new Parcelable.Creator<DynamicGoogleMap>() {
		public DynamicGoogleMap createFromParcel(Parcel in) {
			return new DynamicGoogleMap(in);
		}

		public DynamicGoogleMap[] newArray(int size) {
			return new DynamicGoogleMap[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	//first constructor
	public DynamicGoogleMap() {
		this.setPOIList(new ArrayList<DynamicGoogleMapPOI>());
	}

	//constructor reads from parcel
	public DynamicGoogleMap(Parcel in) {
		this();
		readFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// readFromParcel must mirror this exact sequence: uuid, centre latitude, centre longitude,
		// span width, span height, width, height, points.
		dest.writeString(uuid);
		dest.writeDouble(centerLatitude);
		dest.writeDouble(centerLongitude);
		dest.writeDouble(spanWidth);
		dest.writeDouble(spanHeight);
		dest.writeDouble(width);
		dest.writeDouble(height);
		dest.writeParcelableArray(poiList.toArray(new DynamicGoogleMapPOI[0]), 0);
	}

	@Override
	public void readFromParcel(Parcel in) {
		uuid = in.readString();
		centerLatitude = in.readDouble();
		centerLongitude = in.readDouble();
		spanWidth = in.readDouble();
		spanHeight = in.readDouble();
		width = in.readDouble();
		height = in.readDouble();
		Parcelable[] parcelables = in.readParcelableArray(DynamicGoogleMapPOI.class.getClassLoader());
		// Readable points are appended to the current list, and entries of any other type are
		// ignored.
		for (Parcelable parcelable:parcelables){
			if(parcelable instanceof DynamicGoogleMapPOI){
				poiList.add((DynamicGoogleMapPOI)parcelable);
			}
		}
	}

}
