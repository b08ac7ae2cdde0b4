/*
 * Calendar event that carries one extra attachments string on top of whatever its parent class
 * stores, and passes between Android components as a Parcel. CREATOR builds instances through the
 * Parcel constructor, which calls readFromParcel, so the write and read overrides must stay mirror
 * images of each other.
 */
package com.galbenix.model.calendars;

import android.os.Parcel;
import android.os.Parcelable;

public class CommunityCalendarEvent extends CalendarEvent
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
		// Read after the parent's fields because writeToParcel writes attachments last; swapping
		// the order would hand the parent the attachments string.
		attachments = in.readString();
	}
	
	public static final Parcelable.Creator<CommunityCalendarEvent> CREATOR = new Parcelable.Creator<CommunityCalendarEvent>() {
        public CommunityCalendarEvent createFromParcel(Parcel in) {
            return new CommunityCalendarEvent(in);
        }

        public CommunityCalendarEvent[] newArray(int size) {
            return new CommunityCalendarEvent[size];
        }
    };

    public CommunityCalendarEvent() {
    }
    
    public CommunityCalendarEvent(Parcel in) {
        readFromParcel(in);
    }
    
	public void setAttachments(String attachments)
	{
		this.attachments = attachments;
	}

}
