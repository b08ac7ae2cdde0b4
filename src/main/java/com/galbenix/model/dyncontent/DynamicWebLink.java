/*
 * A link element holding display text, a target URL and an image URL. It parcels them after the
 * superclass part, with CREATOR and the Parcel constructor reading back through readFromParcel.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A link element that opens its URL.
 */
public class DynamicWebLink extends DynamicElement implements Parcelable {

	private String text;
	private String url;
	private String imageUrl;

	public DynamicWebLink() {
	}

	public DynamicWebLink(Parcel in) {
		readFromParcel(in);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// super comes first, then text, url, imageUrl. All three are strings, so a change of order
		// on one side only would move values between fields with no error.
		super.writeToParcel(dest, flags);
		dest.writeString(text);
		dest.writeString(url);
		dest.writeString(imageUrl);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		text = in.readString();
		url = in.readString();
		imageUrl = in.readString();
	}

	public static final Parcelable.Creator<DynamicWebLink> CREATOR = new Parcelable.Creator<DynamicWebLink>() {
		@Override
		public DynamicWebLink createFromParcel(Parcel in) {
			return new DynamicWebLink(in);
		}

		@Override
		public DynamicWebLink[] newArray(int size) {
			return new DynamicWebLink[size];
		}
	};
}
