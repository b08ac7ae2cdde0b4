package com.galbenix.model.movies;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A ticket type of a performance with its price in cents. Passed to PrePurchaseActivity in a
 * Parcelable array, and as the key of the TreeMap of ticket counts there, ordered by id.
 */
public class TicketPrice implements Parcelable, Comparable<TicketPrice> {
	private String name;
	private String id;
	private String value;

	public TicketPrice(String name, String id, String value) {
		this.name = name;
		this.id = id;
		this.value = value;
	}

	public TicketPrice(Parcel in) {
		name = in.readString();
		id = in.readString();
		value = in.readString();
	}

	public static final Parcelable.Creator<TicketPrice> CREATOR = new Parcelable.Creator<TicketPrice>() {
		public TicketPrice createFromParcel(Parcel in) {
			return new TicketPrice(in);
		}

		public TicketPrice[] newArray(int size) {
			return new TicketPrice[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(id);
		dest.writeString(value);
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int compareTo(TicketPrice other) {
		return id.compareTo(other.id);
	}
}
