/*
 * Holds one photo: ids for the photo, album and group, a caption, a view count, thumbnail, medium
 * and large image URLs, and an upload date, and makes it Parcelable. The full constructor sets
 * fields directly except the large URL and upload date, which go through their setters. The Parcel
 * constructor defers to readFromParcel. Write order and read order must match field for field.
 */
package com.galbenix.model.groups;

import android.os.Parcel;
import android.os.Parcelable;

public class SocialGroupPhoto implements Parcelable {
	private int photoId;
	private int albumId;
	private int groupId;
	private String caption;
	private int viewCount;
	private String thumbnailImageUrl;
	private String mediumImageUrl;
	private String largeImageUrl;
	private String dateOfUpload;

	public String getCaption() {
		return caption;
	}

	public int getViewCount() {
		return viewCount;
	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	public String getMediumImageUrl() {
		return mediumImageUrl;
	}

	public SocialGroupPhoto() {
	}

	public SocialGroupPhoto(Parcel in) {
		readFromParcel(in);
	}

	public SocialGroupPhoto(int photoId, int albumId, int groupId,
			String caption, int viewCount, String thumbnailImageUrl,
			String mediumImageUrl, String largeImageUrl, String dateOfUpload) {
		this.photoId = photoId;
		this.albumId = albumId;
		this.groupId = groupId;
		this.caption = caption;
		this.viewCount = viewCount;
		this.thumbnailImageUrl = thumbnailImageUrl;
		this.mediumImageUrl = mediumImageUrl;
		// These two go through the public setters, which only assign the field, so the result
		// equals a direct assignment.
		this.setLargeImageUrl(largeImageUrl);
		this.setDateOfUpload(dateOfUpload);
	}

	public void setLargeImageUrl(String largeImageUrl) {
		this.largeImageUrl = largeImageUrl;
	}

	public void setDateOfUpload(String dateOfUpload) {
		this.dateOfUpload = dateOfUpload;
	}

	public static final Parcelable.Creator<SocialGroupPhoto> CREATOR = new Parcelable.Creator<SocialGroupPhoto>() {
		public SocialGroupPhoto createFromParcel(Parcel in) {
			return new SocialGroupPhoto(in);
		}

		public SocialGroupPhoto[] newArray(int size) {
			return new SocialGroupPhoto[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nine values are written in order: three ints, the caption string, the viewCount int,
		// then four strings. Because an int sits among the strings, reading in any other order
		// pairs ints with string data.
		dest.writeInt(photoId);
		dest.writeInt(albumId);
		dest.writeInt(groupId);
		dest.writeString(caption);
		dest.writeInt(viewCount);
		dest.writeString(thumbnailImageUrl);
		dest.writeString(mediumImageUrl);
		dest.writeString(largeImageUrl);
		dest.writeString(dateOfUpload);

	}

	public void readFromParcel(Parcel in) {
		this.photoId = in.readInt();
		this.albumId = in.readInt();
		this.groupId = in.readInt();
		this.caption = in.readString();
		this.viewCount = in.readInt();
		this.thumbnailImageUrl = in.readString();
		this.mediumImageUrl = in.readString();
		this.largeImageUrl = in.readString();
		this.dateOfUpload = in.readString();
	}
}
