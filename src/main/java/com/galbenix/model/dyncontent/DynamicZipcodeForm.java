/*
 * Holds one link uuid on top of DynamicElement and carries it through Parcels. writeToParcel
 * writes it after the parent's fields, and readFromParcel reads it back in the same order.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicZipcodeForm extends DynamicElement implements Parcelable{

	public static final Parcelable.Creator<DynamicZipcodeForm> CREATOR = new Parcelable.Creator<DynamicZipcodeForm>() {
		public DynamicZipcodeForm createFromParcel(Parcel in) {
			return new DynamicZipcodeForm(in);
		}

		public DynamicZipcodeForm[] newArray(int size) {
			return new DynamicZipcodeForm[size];
		}
	};
	
	private String linkUuid;
	
	public DynamicZipcodeForm() {
	}

	public DynamicZipcodeForm(Parcel in) {
		// The overridden readFromParcel fills the parent's fields first and then linkUuid.
		readFromParcel(in);
	}
	
	public void setLinkUuid(String linkUuid) {
		this.linkUuid = linkUuid;
	}
	
	public String getLinkUuid() {
		return linkUuid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(linkUuid);
	}
	
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		linkUuid = in.readString();
	}

}
