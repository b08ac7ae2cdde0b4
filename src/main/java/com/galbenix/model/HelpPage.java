/*
 * Holds one help page's number, title and text and moves them through a Parcel, the number first
 * as an int and then the two strings; readFromParcel must keep that order.
 */
package com.galbenix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of a help topic.
 */
public class HelpPage implements Parcelable {

	/**
	 * Stored as given; nothing here orders pages by this number.
	 */
	private int number;
	private String title;
	private String text;

	public HelpPage() {
	}

	public HelpPage(Parcel in) {
		readFromParcel(in);
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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
		dest.writeInt(number);
		dest.writeString(title);
		dest.writeString(text);
	}

	public void readFromParcel(Parcel in) {
		number = in.readInt();
		title = in.readString();
		text = in.readString();
	}

	/**
	 * model.Help reads its pages with this creator, so each page of a parceled topic is rebuilt
	 * through the Parcel constructor.
	 */
	public static final Parcelable.Creator<HelpPage> CREATOR = new Parcelable.Creator<HelpPage>() {
		@Override
		public HelpPage createFromParcel(Parcel in) {
			return new HelpPage(in);
		}

		@Override
		public HelpPage[] newArray(int size) {
			return new HelpPage[size];
		}
	};
}
