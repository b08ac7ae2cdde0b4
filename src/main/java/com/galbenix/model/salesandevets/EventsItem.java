/*
 * Carries an event's id, name, description and start and end dates and times across a Parcel. Each
 * Date is written as a formatted string and parsed back on read. Dates use month/day/year and
 * times a 12-hour clock with an AM/PM marker, so only what those patterns print survives a round
 * trip. A start time with seconds comes back without them, and with no day of its own.
 */
package com.galbenix.model.salesandevets;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EventsItem implements Parcelable {
	
	/**
	 * Each instance has its own formatters, since SimpleDateFormat keeps mutable state while it
	 * parses and formats.
	 */
	protected SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy");
	protected SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a");
	
	private String eventId;
	private String name;
	private String description;
	private Date startDate;
	private Date endDate;
	private Date startTime;
	private Date endTime;
	
	/**
	 * Reads in the same order writeToParcel writes. A parse failure is only logged, so only that
	 * date stays null.
	 */
	public EventsItem(Parcel in) {
		eventId = in.readString();
		name = in.readString();
		description = in.readString();
		startDate = parseOrNull(sdfDate, in.readString());
		endDate = parseOrNull(sdfDate, in.readString());
		startTime = parseOrNull(sdfTime, in.readString());
		endTime = parseOrNull(sdfTime, in.readString());
	}
	
	/**
	 * A null string stays null, so a date that was null when written reads back as null instead of
	 * failing to parse.
	 */
	private static Date parseOrNull(SimpleDateFormat format, String value) {
		if (value == null) {
			return null;
		}
		try {
			return format.parse(value);
		} catch (ParseException e) {
			Log.e(ParseException.class.getName(), e.getMessage());
			return null;
		}
	}
	
	/**
	 * Counterpart of parseOrNull: it writes null for a missing date, so the read side finds null
	 * at the same position.
	 */
	private static String formatOrNull(SimpleDateFormat format, Date value) {
		return value == null ? null : format.format(value);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(eventId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(formatOrNull(sdfDate, startDate));
		dest.writeString(formatOrNull(sdfDate, endDate));
		dest.writeString(formatOrNull(sdfTime, startTime));
		dest.writeString(formatOrNull(sdfTime, endTime));
	}

	public static final Parcelable.Creator<EventsItem> CREATOR = new Parcelable.Creator<EventsItem>() {

		@Override
		public EventsItem createFromParcel(Parcel source) {
			return new EventsItem(source);
		}

		@Override
		public EventsItem[] newArray(int size) {
			return new EventsItem[size];
		}
	};
}
