/*
 * Describes a movie element: a uuid, a URL, a byte size, a width and height, and three playback
 * flags for showing controls, repeating and auto-playing. CREATOR builds an empty instance and
 * fills it with readFromParcel. readFromParcel reads the DynamicElement state and then these
 * fields in the order writeToParcel wrote them.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicMovie extends DynamicElement implements Parcelable{
	private String uuid, url;
	private boolean showControls, repeat, autoPlay;
	private double width, height;
	/**
	 * Getter of the property <tt>uuid</tt>
	 * @return  Returns the uuid.
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * Setter of the property <tt>uuid</tt>
	 * @param uuid  the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public boolean isShowControls() {
		return showControls;
	}

	public void setShowControls(boolean showControls) {
		this.showControls = showControls;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setBytesize(int bytesize) {
		this.bytesize = bytesize;
	}

	private int bytesize;
	
	public static final Parcelable.Creator<DynamicMovie> CREATOR
	= new Parcelable.Creator<DynamicMovie>() {
		public DynamicMovie createFromParcel(Parcel in) {
			DynamicMovie movie = new DynamicMovie();
			movie.readFromParcel(in);
			return movie;
		}

		public DynamicMovie[] newArray(int size) {
			return new DynamicMovie[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(uuid);
		dest.writeDouble(width);
		dest.writeDouble(height);
		// The three flags go out together as one boolean array, in the order showControls, repeat,
		// autoPlay.
		dest.writeBooleanArray(new boolean[]{showControls, repeat, autoPlay});
		dest.writeString(url);
		dest.writeInt(bytesize);
	}
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		uuid = in.readString();
		width = in.readDouble();
		height = in.readDouble();
		// readBooleanArray checks that the length it finds in the parcel matches the array passed
		// in, so this size must stay 3 to match the writer. Indices 0, 1 and 2 follow the written
		// order.
		boolean[] booleanArray = new boolean[3];
		in.readBooleanArray(booleanArray);
		showControls = booleanArray[0];
		repeat = booleanArray[1];
		autoPlay = booleanArray[2];
		url = in.readString();
		bytesize = in.readInt();
	}
}
