/*
 * Describes an element tied to an external source, given by a uuid, a numeric type, an identifier
 * and a page size, and carries it through Parcels. Both parcel methods handle DynamicElement's
 * data first and then these four fields, in the order uuid, type, identifier, pageSize.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicThirdPartyAPI extends DynamicElement implements Parcelable{

	/**
	 * These are the expected values for the type field, but setType accepts any int.
	 */
	public static final int DYNAMIC_TYPE = 1;
	public static final int CUSTOM_TYPE = 2;
	public static final int WEB_TYPE = 3;
	public static final int BLANK_TYPE = 4;
	
	private String uuid;
	private int type;
	private int pageSize;
	private String identifier;
	
	public void setType(int type) {
		this.type = type;
	}


	public String getIdentifier() {
		return identifier;
	}


	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}


	/**
	 * Overrides the inherited uuid accessors so they use this class's own field, which is
	 * parcelled separately after the parent's data.
	 */
	@Override
	public  String getUuid() {
		return uuid;
	}


	@Override
	public  void setUuid(String uuid) {
		this.uuid = uuid;
	}


	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}


	public static final Parcelable.Creator<DynamicThirdPartyAPI> CREATOR = new Parcelable.Creator<DynamicThirdPartyAPI>() {
		public DynamicThirdPartyAPI createFromParcel(Parcel source) {
			return new DynamicThirdPartyAPI(source);
		}

		public DynamicThirdPartyAPI[] newArray(int size) {
			return new DynamicThirdPartyAPI[size];
		};
	};


	public DynamicThirdPartyAPI(){}
	
	public DynamicThirdPartyAPI(Parcel source) {
		super();
		// super() runs first, so the object is built before readFromParcel fills the parent fields
		// and then this class's four fields.
		readFromParcel(source);
	}


	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		uuid=source.readString();
		type=source.readInt();
		identifier= source.readString();
		pageSize=source.readInt();
	}


	@Override
	public void writeToParcel(Parcel dest, int flag) {
		super.writeToParcel(dest, flag);
		dest.writeString(uuid);
		dest.writeInt(type);
		dest.writeString(identifier);
		dest.writeInt(pageSize);
	}

	
	
}
