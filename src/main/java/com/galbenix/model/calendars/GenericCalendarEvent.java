/*
 * Calendar event with an attachments string added to its parent's fields and parcelled after them.
 * CREATOR and the Parcel constructor route unparcelling through readFromParcel, so writeToParcel
 * and readFromParcel must handle fields in the same order.
 */
package com.galbenix.model.calendars;

import android.os.Parcel;
import android.os.Parcelable;

public class GenericCalendarEvent extends CalendarEvent
{
    private String attachments;
    
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeString(attachments);
	}

	@Override
	public void readFromParcel(Parcel in)
	{
		super.readFromParcel(in);
		// A null attachments value comes back as null, since writeString and readString both
		// accept null.
		attachments = in.readString();
	}
	
	public static final Parcelable.Creator<GenericCalendarEvent> CREATOR = new Parcelable.Creator<GenericCalendarEvent>() {
        public GenericCalendarEvent createFromParcel(Parcel in) {
            return new GenericCalendarEvent(in);
        }

        public GenericCalendarEvent[] newArray(int size) {
            return new GenericCalendarEvent[size];
        }
    };

    public GenericCalendarEvent() {
    }
    
    public GenericCalendarEvent(Parcel in) {
        readFromParcel(in);
    }
}
