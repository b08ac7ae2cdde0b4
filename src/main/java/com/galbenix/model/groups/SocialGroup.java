/*
 * Carries one social group's id, name, description, two image URLs, creation date and five boolean
 * flags (member, photos, news, events, docs), so it can be written to and rebuilt from an Android
 * Parcel. Values come in through the full constructor or through the Parcel constructor, which
 * hands off to readFromParcel. Getters only read them. writeToParcel and readFromParcel must agree
 * on field order and on the five-slot flag array.
 */
package com.galbenix.model.groups;

import android.os.Parcel;
import android.os.Parcelable;

public class SocialGroup implements Parcelable {

	public SocialGroup() {

	}

	public SocialGroup(int socialGroupId, String name, String description,
			String thumbnailImageUrl, String mediumImageUrl,
			String dateOfCreation, boolean isMember, boolean isPhotos,
			boolean isNews, boolean isEvents, boolean isDocs) {
		this.socialGroupId = socialGroupId;
		this.name = name;
		this.description = description;
		this.thumbnailImageUrl = thumbnailImageUrl;
		this.mediumImageUrl = mediumImageUrl;
		this.dateOfCreation = dateOfCreation;
		this.isMember = isMember;
		this.isPhotos = isPhotos;
		this.isNews = isNews;
		this.isEvents = isEvents;
		this.isDocs = isDocs;
	}

	private int socialGroupId;
	private String name;
	private String description;
	private String thumbnailImageUrl;
	private String mediumImageUrl;
	private String dateOfCreation;

	public int getSocialGroupId() {
		return socialGroupId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	public String getMediumImageUrl() {
		return mediumImageUrl;
	}

	private boolean isMember;
	private boolean isPhotos;
	private boolean isNews;
	private boolean isEvents;
	private boolean isDocs;

	public boolean isMember() {
		return isMember;
	}

	public boolean isPhotos() {
		return isPhotos;
	}

	public boolean isNews() {
		return isNews;
	}

	public boolean isEvents() {
		return isEvents;
	}

	public boolean isDocs() {
		return isDocs;
	}

	// //// PArcelable Methods

	public static final Parcelable.Creator<SocialGroup> CREATOR = new Parcelable.Creator<SocialGroup>() {
		// Android looks up the public static CREATOR to rebuild SocialGroup objects, and
		// createFromParcel delegates to the Parcel constructor.
		public SocialGroup createFromParcel(Parcel in) {
			return new SocialGroup(in);
		}

		public SocialGroup[] newArray(int size) {
			return new SocialGroup[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(socialGroupId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(thumbnailImageUrl);
		dest.writeString(mediumImageUrl);
		dest.writeString(dateOfCreation);
		// The five flags are packed into one boolean array in the order member, photos, news,
		// events, docs.
		dest.writeBooleanArray(new boolean[] { isMember, isPhotos, isNews,
				isEvents, isDocs });
	}

	public SocialGroup(Parcel in) {
		readFromParcel(in);
	}

	public void readFromParcel(Parcel in) {
		this.socialGroupId = in.readInt();
		this.name = in.readString();
		this.description = in.readString();
		this.thumbnailImageUrl = in.readString();
		this.mediumImageUrl = in.readString();
		this.dateOfCreation = in.readString();
		// The length must equal the five written, because readBooleanArray fills a caller-sized
		// array and expects the lengths to match. Indexes 0 to 4 follow the write order.
		boolean[] b = new boolean[5];
		in.readBooleanArray(b);
		this.isMember = b[0];
		this.isPhotos = b[1];
		this.isNews = b[2];
		this.isEvents = b[3];
		this.isDocs = b[4];
	}
}
