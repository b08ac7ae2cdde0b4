/*
 * Calendar event that adds a service id, a vehicle id, two cancellation flags and a restaurant
 * name to its parent's parcelled fields. The parent writes first, then these fields in a fixed
 * order that readFromParcel repeats. CREATOR unparcels through the Parcel constructor, which
 * delegates to readFromParcel.
 */
package com.galbenix.model.calendars;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonalCalendarEvent extends CalendarEvent
{
	private int serviceId;
	private int vehicleId;
	private boolean isCancellable, isCancelled;
	private String restaurantName;
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeInt(serviceId);
		dest.writeInt(vehicleId);
		// Both flags travel as one two-slot array: index 0 holds isCancellable and index 1 holds
		// isCancelled.
		dest.writeBooleanArray(new boolean[]{isCancellable, isCancelled});
		dest.writeString(restaurantName);
	}
	
	@Override
	public void readFromParcel(Parcel in)
	{
		super.readFromParcel(in);
		serviceId = in.readInt();
		vehicleId = in.readInt();
		// readBooleanArray fills a preallocated array whose length must equal the written one, so
		// this size of 2 and the array built in writeToParcel have to change together.
		boolean[] bools = new boolean[2];
		in.readBooleanArray(bools);
		isCancellable = bools[0];
		isCancelled = bools[1];
		restaurantName = in.readString();
	}
	
	public static final Parcelable.Creator<PersonalCalendarEvent> CREATOR = new Parcelable.Creator<PersonalCalendarEvent>() {
        public PersonalCalendarEvent createFromParcel(Parcel in) {
            return new PersonalCalendarEvent(in);
        }

        public PersonalCalendarEvent[] newArray(int size) {
            return new PersonalCalendarEvent[size];
        }
    };

    public PersonalCalendarEvent() {
    }
    
    public PersonalCalendarEvent(Parcel in) {
        readFromParcel(in);
    }

	public void setServiceId(int serviceId)
	{
		this.serviceId = serviceId;
	}

	public void setVehicleId(int vehicleId)
	{
		this.vehicleId = vehicleId;
	}
	
	public boolean isCancellable()
	{
		return isCancellable;
	}
	
	public void setCancellable(boolean isCancellable)
	{
		this.isCancellable = isCancellable;
	}

	public void setCancelled(boolean isCancelled)
	{
		this.isCancelled = isCancelled;
	}
	
	public void setRestaurantName(String name)
	{
		restaurantName = name;
	}
}
