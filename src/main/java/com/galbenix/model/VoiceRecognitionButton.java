/*
 * Holds a button's type, sub-command, auxID1, auxID2 and display text, and moves them through a
 * Parcel so it can be handed between components. writeToParcel writes type as an int and then the
 * four strings, and readFromParcel reads them back in that order.
 */
package com.galbenix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The button a voice command resolves to.
 */
public class VoiceRecognitionButton implements Parcelable {

	/**
	 * Defaults to 0 until setType is called.
	 */
	private int type;
	private String subCommand;
	/**
	 * subCommand, auxID1 and auxID2 have setters only in this class; they still make the parcel
	 * round trip.
	 */
	private String auxID1;
	private String auxID2;
	private String displayText;

	public VoiceRecognitionButton() {
	}

	public VoiceRecognitionButton(Parcel in) {
		readFromParcel(in);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSubCommand(String subCommand) {
		this.subCommand = subCommand;
	}

	public void setAuxID1(String auxID1) {
		this.auxID1 = auxID1;
	}

	public void setAuxID2(String auxID2) {
		this.auxID2 = auxID2;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(subCommand);
		dest.writeString(auxID1);
		dest.writeString(auxID2);
		dest.writeString(displayText);
	}

	/**
	 * Must mirror writeToParcel, the int first and then four strings; reading a string first would
	 * misplace every value.
	 */
	public void readFromParcel(Parcel in) {
		type = in.readInt();
		subCommand = in.readString();
		auxID1 = in.readString();
		auxID2 = in.readString();
		displayText = in.readString();
	}

	public static final Parcelable.Creator<VoiceRecognitionButton> CREATOR = new Parcelable.Creator<VoiceRecognitionButton>() {
		@Override
		public VoiceRecognitionButton createFromParcel(Parcel in) {
			return new VoiceRecognitionButton(in);
		}

		@Override
		public VoiceRecognitionButton[] newArray(int size) {
			return new VoiceRecognitionButton[size];
		}
	};
}
