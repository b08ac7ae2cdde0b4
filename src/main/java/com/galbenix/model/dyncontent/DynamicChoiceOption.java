/*
 * Carries one option of a choice across parcels: its own uuid, the uuid of the choice it belongs
 * to, and its display text. CREATOR and the Parcel constructor both end in readFromParcel, so the
 * three strings are read back in the order writeToParcel writes them.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a DynamicChoice.
 */
public class DynamicChoiceOption implements Parcelable {

	/**
	 * The option points to its choice by uuid instead of holding the choice object, so parcelling
	 * an option writes just this string.
	 */
	private String choiceUuid;
	private String uuid;
	private String text;

	public DynamicChoiceOption() {
	}

	public DynamicChoiceOption(Parcel in) {
		readFromParcel(in);
	}

	public String getChoiceUuid() {
		return choiceUuid;
	}

	public void setChoiceUuid(String choiceUuid) {
		this.choiceUuid = choiceUuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is choiceUuid, uuid, text. Both uuids are strings, so swapping them on one
		// side only would exchange them with no error.
		dest.writeString(choiceUuid);
		dest.writeString(uuid);
		dest.writeString(text);
	}

	public void readFromParcel(Parcel in) {
		choiceUuid = in.readString();
		uuid = in.readString();
		text = in.readString();
	}

	public static final Parcelable.Creator<DynamicChoiceOption> CREATOR = new Parcelable.Creator<DynamicChoiceOption>() {
		@Override
		public DynamicChoiceOption createFromParcel(Parcel in) {
			return new DynamicChoiceOption(in);
		}

		@Override
		public DynamicChoiceOption[] newArray(int size) {
			return new DynamicChoiceOption[size];
		}
	};
}
