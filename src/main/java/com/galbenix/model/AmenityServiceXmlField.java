/*
 * Describes one form field and its list of AmenityServiceXmlFieldChoice entries; every value
 * except the list is a string. Instances travel in a Parcel: writeToParcel writes six strings and
 * then the typed choice list, and readFromParcel reads them back in that same order, so the two
 * methods must change together. The CREATOR builds instances through the Parcel constructor, which
 * delegates to readFromParcel.
 */
package com.galbenix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Custom field of an amenity service reservation form, with its choices.
 */
public class AmenityServiceXmlField implements Parcelable {

	private String id;
	private String displayOrder;
	private String type;
	private String label;
	/**
	 * Kept as the raw string; isRequired turns it into a boolean.
	 */
	private String required;
	private String help;
	/**
	 * Starts empty so addChoice works on a new instance; readFromParcel replaces it with a fresh
	 * list.
	 */
	private ArrayList<AmenityServiceXmlFieldChoice> choices = new ArrayList<AmenityServiceXmlFieldChoice>();

	public AmenityServiceXmlField() {
	}

	public AmenityServiceXmlField(Parcel in) {
		readFromParcel(in);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	/**
	 * Returns the live list, so a caller adding or removing items changes this field's choices.
	 */
	public ArrayList<AmenityServiceXmlFieldChoice> getChoices() {
		return choices;
	}

	/**
	 * The server sends "1" or "true" for a required field.
	 */
	public boolean isRequired() {
		// The literal is the receiver, so a null required gives false instead of throwing; "TRUE"
		// gives true, while "0" or "yes" give false.
		return "1".equals(required) || "true".equalsIgnoreCase(required);
	}

	public void addChoice(AmenityServiceXmlFieldChoice choice) {
		choices.add(choice);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(displayOrder);
		dest.writeString(type);
		dest.writeString(label);
		dest.writeString(required);
		dest.writeString(help);
		// writeTypedList writes the list size and then each choice through its own writeToParcel;
		// readFromParcel expects the list last.
		dest.writeTypedList(choices);
	}

	public void readFromParcel(Parcel in) {
		id = in.readString();
		displayOrder = in.readString();
		type = in.readString();
		label = in.readString();
		required = in.readString();
		help = in.readString();
		// A new list is assigned so this instance no longer shares a list handed out earlier by
		// getChoices; readTypedList then fills it with one element per choice written.
		choices = new ArrayList<AmenityServiceXmlFieldChoice>();
		in.readTypedList(choices, AmenityServiceXmlFieldChoice.CREATOR);
	}

	public static final Parcelable.Creator<AmenityServiceXmlField> CREATOR = new Parcelable.Creator<AmenityServiceXmlField>() {
		@Override
		public AmenityServiceXmlField createFromParcel(Parcel in) {
			return new AmenityServiceXmlField(in);
		}

		@Override
		public AmenityServiceXmlField[] newArray(int size) {
			return new AmenityServiceXmlField[size];
		}
	};
}
