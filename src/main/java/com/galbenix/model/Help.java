package com.galbenix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A help topic: its title and its pages in order. Parcelable, so a topic can be handed to
 * HelpActivity in the "help" extra.
 */
public class Help extends ArrayList<HelpPage> implements Parcelable {

	private String title;

	public Help() {
	}

	public Help(Parcel in) {
		title = in.readString();
		in.readTypedList(this, HelpPage.CREATOR);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeTypedList(this);
	}

	public static final Parcelable.Creator<Help> CREATOR = new Parcelable.Creator<Help>() {
		@Override
		public Help createFromParcel(Parcel in) {
			return new Help(in);
		}

		@Override
		public Help[] newArray(int size) {
			return new Help[size];
		}
	};
}
