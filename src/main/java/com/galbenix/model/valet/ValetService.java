/*
 * Holds a valet service, its texts and its recurrence types, and carries them across Android
 * parcels. The Parcel constructor reads the four scalar fields and then the recurrence list in the
 * order writeToParcel writes them. ServiceRecurrence.CREATOR rebuilds each list entry. Recurrences
 * are added one at a time with addRecurrence and read back as a fresh array.
 */
package com.galbenix.model.valet;

import java.util.ArrayList;
import java.util.List;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A valet service of the user's property (a row of ValetServices) with its recurrence types. The
 * id selects the screen that serves it. Passed between the valet screens as a Parcelable.
 */
public class ValetService implements Parcelable {
	private int id;
	private String name;
	private String description;
	private String confirmationText;
	/**
	 * Set at declaration, so the list exists before the Parcel constructor fills it; readTypedList
	 * needs a non-null list to fill.
	 */
	private List<ServiceRecurrence> recurrences = new ArrayList<ServiceRecurrence>();

	public ValetService() {
	}

	public ValetService(Parcel in) {
		id = in.readInt();
		name = in.readString();
		description = in.readString();
		confirmationText = in.readString();
		// Reads the count that writeTypedList wrote, then rebuilds each entry with
		// ServiceRecurrence.CREATOR.
		in.readTypedList(recurrences, ServiceRecurrence.CREATOR);
	}

	public static final Parcelable.Creator<ValetService> CREATOR = new Parcelable.Creator<ValetService>() {
		public ValetService createFromParcel(Parcel in) {
			return new ValetService(in);
		}

		public ValetService[] newArray(int size) {
			return new ValetService[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(confirmationText);
		dest.writeTypedList(recurrences);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setConfirmationText(String confirmationText) {
		this.confirmationText = confirmationText;
	}

	/**
	 * Builds a new array on each call, so changing the array leaves the list alone. The
	 * ServiceRecurrence objects inside are shared with the list.
	 */
	public ServiceRecurrence[] getRecurrences() {
		return recurrences.toArray(new ServiceRecurrence[0]);
	}

	/**
	 * Appends without checking, so the same recurrence can be added twice and will appear twice.
	 */
	public void addRecurrence(ServiceRecurrence recurrence) {
		recurrences.add(recurrence);
	}
}
