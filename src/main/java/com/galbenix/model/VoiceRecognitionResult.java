/*
 * Holds one voice-recognition outcome: an int result code, the raw and best-match text, parsed
 * commands, the phrases on offer and a help string. It implements Parcelable so the whole object
 * can be passed through a Parcel. The Parcel constructor and CREATOR both rebuild an instance
 * through readFromParcel, which must read fields in exactly the order writeToParcel writes them.
 */
package com.galbenix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VoiceRecognitionResult implements Parcelable {

	/**
	 * Starts at -1, and the strings and lists below start empty, so a default-constructed instance
	 * returns no nulls from its getters until a setter stores one.
	 */
	private int result = -1;
	private String rawString = "";
	private String bestRecognition = "";
	/**
	 * getCommands returns this list itself, not a copy, so a caller's edits change this object's
	 * contents.
	 */
	private ArrayList<VoiceRecognitionCommand> commands = new ArrayList<VoiceRecognitionCommand>();
	private ArrayList<VoiceRecognitionAvailablePhrases> availablePhrases = new ArrayList<VoiceRecognitionAvailablePhrases>();
	private String helpString = "";
	
	public VoiceRecognitionResult() {
		
	}
	
	public VoiceRecognitionResult(Parcel source) {
		readFromParcel(source);
	}
	
	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getRawString() {
		return rawString;
	}

	public void setRawString(String rawString) {
		this.rawString = rawString;
	}

	public String getBestRecognition() {
		return bestRecognition;
	}

	public void setBestRecognition(String bestRecognition) {
		this.bestRecognition = bestRecognition;
	}

	public ArrayList<VoiceRecognitionCommand> getCommands() {
		return commands;
	}

	public void setCommands(ArrayList<VoiceRecognitionCommand> commands) {
		this.commands = commands;
	}

	public ArrayList<VoiceRecognitionAvailablePhrases> getAvailablePhrases() {
		return availablePhrases;
	}

	public void setAvailablePhrases(
			ArrayList<VoiceRecognitionAvailablePhrases> availablePhrases) {
		this.availablePhrases = availablePhrases;
	}

	public String getHelpString() {
		return helpString;
	}

	public void setHelpString(String helpString) {
		this.helpString = helpString;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(result);
		dest.writeString(rawString);
		dest.writeString(bestRecognition);
		dest.writeTypedList(commands);
		dest.writeTypedList(availablePhrases);
		dest.writeString(helpString);
	}

	/**
	 * Each read mirrors a write in writeToParcel at the same position; reordering or adding a
	 * field on only one side misaligns every later value. Both lists are replaced with fresh ones,
	 * not appended to, so reading into a used instance discards its old entries.
	 */
	public void readFromParcel(Parcel in) {
		result = in.readInt();
		// If a null string was written, readString gives null back, so these fields can be null
		// after unparcelling despite their empty defaults.
		rawString = in.readString();
		bestRecognition = in.readString();
		commands = new ArrayList<VoiceRecognitionCommand>();
		in.readTypedList(commands, VoiceRecognitionCommand.CREATOR);
		availablePhrases = new ArrayList<VoiceRecognitionAvailablePhrases>();
		in.readTypedList(availablePhrases, VoiceRecognitionAvailablePhrases.CREATOR);
		helpString = in.readString();
	}
	
	/**
	 * Android locates this public static field by the name CREATOR to unparcel the type; newArray
	 * supplies typed arrays for Parcelable arrays.
	 */
	public static final Parcelable.Creator<VoiceRecognitionResult> CREATOR = new Parcelable.Creator<VoiceRecognitionResult>() {

		@Override
		public VoiceRecognitionResult createFromParcel(Parcel source) {
			return new VoiceRecognitionResult(source);
		}

		@Override
		public VoiceRecognitionResult[] newArray(int size) {
			return new VoiceRecognitionResult[size];
		}
		
	};
	
}
