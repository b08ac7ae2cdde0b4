/*
 * Holds one amenity service as raw string fields plus a list of custom fields, and carries them
 * across Android Parcels. Flags such as reservable and duration scheduling stay strings and are
 * compared with "1" only when queried. writeToParcel and readFromParcel share one field order,
 * ending with the typed list of custom fields. The Parcel constructor and CREATOR rely on that
 * order.
 */
package com.galbenix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AmenityServiceXml implements Parcelable {
	private String id;
	private String name;
	private String displayOrder;
	private String reservable;
	private String description;
	private String imageFile;
	private String terms;
	private String termsHidden;
	private String durScheduling;
	private String durMin;
	private String durMax;
	private String durIncrement;
	private String durUnits;
	/**
	 * Filled through addCustomField and handed out as the same list by getCustomFields.
	 */
	private ArrayList<AmenityServiceXmlField> customFields;

	/**
	 * Only terms, image file, description and the custom field list get defaults here. The other
	 * strings, including reservable and durScheduling, stay null until set.
	 */
	public AmenityServiceXml() {
		this.terms = "";
		this.imageFile = "";
		this.description = "";
		this.customFields = new ArrayList<AmenityServiceXmlField>();
	}
	
	/**
	 * Does not run the defaults of the no-arg constructor; readFromParcel assigns every field,
	 * including a fresh custom field list.
	 */
	public AmenityServiceXml(Parcel in) {
		readFromParcel(in);
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}
	/**
	 * True only for the exact string "1": "1" gives true, while "0" or "true" give false.
	 * reservable must be set first, since equals is called on it.
	 */
	public boolean isReservable() {
		return reservable.equals("1");
	}
	public void setReservable(String reservable) {
		this.reservable = reservable;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImageFile() {
		return imageFile;
	}
	public void setImageFile(String imageFile) {
		this.imageFile = imageFile;
	}
	public String getTerms() {
		return terms;
	}
	public void setTerms(String terms) {
		this.terms = terms;
	}
	public void setTermsHidden(String termsHidden) {
		this.termsHidden = termsHidden;
	}
	public void setDurScheduling(String durScheduling) {
		this.durScheduling = durScheduling;
	}
	public String getDurMin() {
		return durMin;
	}
	public void setDurMin(String durMin) {
		this.durMin = durMin;
	}
	public String getDurMax() {
		return durMax;
	}
	public void setDurMax(String durMax) {
		this.durMax = durMax;
	}
	public void setDurIncrement(String durIncrement) {
		this.durIncrement = durIncrement;
	}
	public String getDurUnits() {
		return durUnits;
	}
	public void setDurUnits(String durUnits) {
		this.durUnits = durUnits;
	}
	/**
	 * Appends without checking for duplicates; the order of calls is the order kept and parcelled.
	 */
	public void addCustomField(AmenityServiceXmlField curField) {
		customFields.add(curField);
	}
	/**
	 * Returns the internal list itself, so changes the caller makes to it change this object.
	 */
	public ArrayList<AmenityServiceXmlField> getCustomFields() {
		return customFields;
	}

	/**
	 * Same rule as isReservable, applied to durScheduling: only "1" counts, and the field must be
	 * set before this is called.
	 */
	public boolean isUsingScheduling() {
		return this.durScheduling.equals("1");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(displayOrder);
		dest.writeString(reservable);
		dest.writeString(description);
		dest.writeString(imageFile);
		dest.writeString(terms);
		dest.writeString(termsHidden);
		dest.writeString(durScheduling);
		dest.writeString(durMin);
		dest.writeString(durMax);
		dest.writeString(durIncrement);
		dest.writeString(durUnits);
		dest.writeTypedList(customFields);
	}

	public void readFromParcel(Parcel in) {
		id = in.readString();
		name = in.readString();
		displayOrder = in.readString();
		reservable = in.readString();
		description = in.readString();
		imageFile = in.readString();
		terms = in.readString();
		termsHidden = in.readString();
		durScheduling = in.readString();
		durMin = in.readString();
		durMax = in.readString();
		durIncrement = in.readString();
		durUnits = in.readString();
		// A new list is made before readTypedList fills it, so no earlier contents survive; each
		// item is built by AmenityServiceXmlField.CREATOR.
		customFields = new ArrayList<AmenityServiceXmlField>();
		in.readTypedList(customFields, AmenityServiceXmlField.CREATOR);
	}

	public static final Parcelable.Creator<AmenityServiceXml> CREATOR = new Parcelable.Creator<AmenityServiceXml>() {
		public AmenityServiceXml createFromParcel(Parcel in) {
			return new AmenityServiceXml(in);
		}

		public AmenityServiceXml[] newArray(int size) {
			return new AmenityServiceXml[size];
		}
	};
}
