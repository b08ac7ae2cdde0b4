/*
 * Holds an amenity record of six strings (two ids, a name, a description, and x and y) and carries
 * it through Parcels. The Parcel constructor reads the fields in the same order that writeToParcel
 * writes them. Equality depends on the name alone.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

public class SuperSearchAmenities implements Parcelable {
	
	public static final Parcelable.Creator<SuperSearchAmenities> CREATOR = new Parcelable.Creator<SuperSearchAmenities>() {
        public SuperSearchAmenities createFromParcel(Parcel in) {
            return new SuperSearchAmenities(in);
        }

        public SuperSearchAmenities[] newArray(int size) {
            return new SuperSearchAmenities[size];
        }
    };

	private String amenityId;
	private String levelId;
	private String name;
	private String description;
	/**
	 * x and y are kept as strings, are set only through setters, and have no getters.
	 */
	private String x;
	private String y;
	
	
	public SuperSearchAmenities() {
	}
	
	public SuperSearchAmenities(Parcel in) {
		// The fields are read directly in the constructor rather than through a readFromParcel
		// method, and their order must stay in step with writeToParcel.
		amenityId= in.readString();
		levelId= in.readString();
		name= in.readString();
		description= in.readString();
		x= in.readString();
		y= in.readString();
	}


	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(amenityId);
		out.writeString(levelId);
		out.writeString(name);
		out.writeString(description);
		out.writeString(x);
		out.writeString(y);
	}

	public void setAmenityId(String amenityId) {
		this.amenityId = amenityId;
	}

	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getName(){
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setX(String x) {
		this.x = x;
	}

	public void setY(String y) {
		this.y = y;
	}
	
	@Override
	public boolean equals(Object ob) {
		// Compares by name only, so two entries with different ids but the same name are equal;
		// this needs the receiver's name to be non-null.
		if(ob instanceof SuperSearchAmenities){
			SuperSearchAmenities sm = (SuperSearchAmenities) ob;
			return name.equals(sm.name);
		} else {
			return false;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}


}
