/*
 * Represents one document with ids for itself, its folder and its group, plus a name, file URL,
 * size text, upload date and a featured flag, and makes it Parcelable. Size and date are kept as
 * strings, not numbers. Writing and reading must follow the same field order.
 */
package com.galbenix.model.groups;

import android.os.Parcel;
import android.os.Parcelable;

public class SocialGroupDocument implements Parcelable {
	private int id;
	private int folderId;
	private int groupId;
	private String name;
	private String fileUrl;
	private String sizeKb;
	private String uploadDate;
	private boolean isFeatured;

	public int getId() {

		return id;
	}

	public SocialGroupDocument() {
	}

	public SocialGroupDocument(int id, int folderId, int groupId, String name,
			String fileUrl, String sizeKb, String uploadDate, boolean isFeatured) {
		this.id = id;
		this.folderId = folderId;
		this.groupId = groupId;
		this.name = name;
		this.fileUrl = fileUrl;
		this.sizeKb = sizeKb;
		this.uploadDate = uploadDate;
		this.isFeatured = isFeatured;
	}

	public String getName() {
		return name;
	}

	public String getSizeKb() {
		return sizeKb;
	}

	public String getUploadDate() {

		return uploadDate;
	}

	// Parcelable methods

	public static final Parcelable.Creator<SocialGroupDocument> CREATOR = new Parcelable.Creator<SocialGroupDocument>() {
		// createFromParcel hands off to the Parcel constructor, which runs readFromParcel.
		public SocialGroupDocument createFromParcel(Parcel in) {
			return new SocialGroupDocument(in);
		}

		public SocialGroupDocument[] newArray(int size) {
			return new SocialGroupDocument[size];
		}
	};

	public SocialGroupDocument(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(folderId);
		dest.writeInt(groupId);
		dest.writeString(name);
		dest.writeString(fileUrl);
		dest.writeString(sizeKb);
		dest.writeString(uploadDate);
		// The single flag goes out as a one-element boolean array, the form readFromParcel
		// expects.
		dest.writeBooleanArray(new boolean[] { isFeatured });
	}

	public void readFromParcel(Parcel in) {
		this.id = in.readInt();
		this.folderId = in.readInt();
		this.groupId = in.readInt();
		this.name = in.readString();
		this.fileUrl = in.readString();
		this.sizeKb = in.readString();
		this.uploadDate = in.readString();
		// readBooleanArray expects the caller's array to match the written length, which here is
		// one.
		boolean[] b = new boolean[1];
		in.readBooleanArray(b);
		this.isFeatured = b[0];
	}

}
