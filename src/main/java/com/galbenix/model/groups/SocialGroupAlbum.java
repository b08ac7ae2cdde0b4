/*
 * Holds one album of a social group (album id, owning group id, name, photo count and view count)
 * and lets it travel through Android Parcels. It is built by the full constructor or from a
 * Parcel, and getters expose the values afterwards.
 */
package com.galbenix.model.groups;

import android.os.Parcel;
import android.os.Parcelable;

public class SocialGroupAlbum implements Parcelable {
	private int albumId;
	private int socialGroupId;
	private String name;
	private int photoCount;
	private int viewCount;

	public int getAlbumId() {
		return albumId;
	}

	public String getName() {
		return name;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public int getViewCount() {

		return viewCount;
	}

	public SocialGroupAlbum() {
	}

	public SocialGroupAlbum(int albumId, int socialGroupId, String name,
			int photoCount, int viewCount) {
		this.albumId = albumId;
		this.socialGroupId = socialGroupId;
		this.name = name;
		this.photoCount = photoCount;
		this.viewCount = viewCount;

	}

	// Parcelable methods

	public static final Parcelable.Creator<SocialGroupAlbum> CREATOR = new Parcelable.Creator<SocialGroupAlbum>() {
		public SocialGroupAlbum createFromParcel(Parcel in) {
			return new SocialGroupAlbum(in);
		}

		public SocialGroupAlbum[] newArray(int size) {
			return new SocialGroupAlbum[size];
		}
	};

	/**
	 * Delegates to readFromParcel, which can also refill an existing instance.
	 */
	public SocialGroupAlbum(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written as int, int, string, int, int, and readFromParcel must read the same
		// types in the same order.
		dest.writeInt(albumId);
		dest.writeInt(socialGroupId);
		dest.writeString(name);
		dest.writeInt(photoCount);
		dest.writeInt(viewCount);
	}

	public void readFromParcel(Parcel in) {
		this.albumId = in.readInt();
		this.socialGroupId = in.readInt();
		this.name = in.readString();
		this.photoCount = in.readInt();
		this.viewCount = in.readInt();
	}

}
