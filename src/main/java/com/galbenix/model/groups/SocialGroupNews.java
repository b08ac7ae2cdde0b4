/*
 * Adapts a social group news item to the News type: getTitle gives its name, getShortDescription
 * its creation date and getLongDescription its description. It also carries id, group id, content
 * and a public flag. It writes these seven fields to an Android Parcel in a fixed order that
 * readFromParcel reads back.
 */
package com.galbenix.model.groups;

import android.os.Parcel;
import android.os.Parcelable;

import com.galbenix.model.News;

public class SocialGroupNews extends News implements Parcelable {
	private int id;
	private int groupId;
	private String name;
	private String description;
	private String content;
	private String createDate;
	private boolean isPublic;

	public SocialGroupNews() {

	}

	public SocialGroupNews(int id, int groupId, String name,
			String description, String content, String createDate,
			boolean isPublic) {

		this.id = id;
		this.groupId = groupId;
		this.name = name;
		this.description = description;
		this.content = content;
		this.createDate = createDate;
		this.isPublic = isPublic;
	}

	public static final Parcelable.Creator<SocialGroupNews> CREATOR = new Parcelable.Creator<SocialGroupNews>() {
		public SocialGroupNews createFromParcel(Parcel in) {
			return new SocialGroupNews(in);
		}

		public SocialGroupNews[] newArray(int size) {
			return new SocialGroupNews[size];
		}
	};

	public SocialGroupNews(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the fields declared in this class are written here; nothing is passed to a
		// superclass write.
		dest.writeInt(id);
		dest.writeInt(groupId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(content);
		dest.writeString(createDate);
		dest.writeBooleanArray(new boolean[] { isPublic });
	}

	public void readFromParcel(Parcel in) {
		this.id = in.readInt();
		this.groupId = in.readInt();
		this.name = in.readString();
		this.description = in.readString();
		this.content = in.readString();
		this.createDate = in.readString();
		// A one-slot array matching the single flag written by writeToParcel.
		boolean[] b = new boolean[1];
		in.readBooleanArray(b);
		this.isPublic = b[0];
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public String getShortDescription() {
		return createDate;
	}

	@Override
	public String getLongDescription() {
		return description;
	}
}
