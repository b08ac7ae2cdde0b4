/*
 * Describes one document folder of a social group (its id, group id, name and document count) and
 * makes it Parcelable so it can be written to and rebuilt from an Android Parcel. The full
 * constructor or the Parcel constructor sets every field, and getters read id, name and count.
 */
package com.galbenix.model.groups;

import android.os.Parcel;
import android.os.Parcelable;

public class SocialGroupFolder implements Parcelable {
	private int id;
	private int groupId;
	private String name;
	private int documentCount;

	public int getId() {

		return id;
	}

	public SocialGroupFolder() {

	}

	public SocialGroupFolder(int id, int groupId, String name, int documentCount) {
		this.id = id;
		this.groupId = groupId;
		this.name = name;
		this.documentCount = documentCount;
	}

	public String getName() {
		return name;
	}

	public int getDocumentCount() {
		return documentCount;
	}

	// Parcelable methods

	public static final Parcelable.Creator<SocialGroupFolder> CREATOR = new Parcelable.Creator<SocialGroupFolder>() {
		public SocialGroupFolder createFromParcel(Parcel in) {
			return new SocialGroupFolder(in);
		}

		public SocialGroupFolder[] newArray(int size) {
			return new SocialGroupFolder[size];
		}
	};

	public SocialGroupFolder(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is int id, int groupId, string name, int documentCount. readFromParcel mirrors
		// it exactly, so both must change together.
		dest.writeInt(id);
		dest.writeInt(groupId);
		dest.writeString(name);
		dest.writeInt(documentCount);
	}

	public void readFromParcel(Parcel in) {
		this.id = in.readInt();
		this.groupId = in.readInt();
		this.name = in.readString();
		this.documentCount = in.readInt();
	}

}
