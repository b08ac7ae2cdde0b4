/*
 * Holds the server's answer to booking or cancelling a table: a confirmation number and message on
 * success, or an error id and error message. It carries all four strings across parcels, with the
 * Parcel constructor and CREATOR going through readFromParcel.
 */
package com.galbenix.model.dining;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of booking or cancelling a table.
 */
public class Reservation implements Parcelable {
	private String confirmationNumber;
	private String message;
	/**
	 * errorId has no getter here, but writeToParcel still writes it into the parcel.
	 */
	private String errorId;
	private String errorMessage;

	public static final Parcelable.Creator<Reservation> CREATOR = new Parcelable.Creator<Reservation>() {

		@Override
		public Reservation createFromParcel(Parcel source) {
			return new Reservation(source);
		}

		@Override
		public Reservation[] newArray(int size) {
			return new Reservation[size];
		}
	};

	public Reservation() {
	}

	public Reservation(Parcel source) {
		readFromParcel(source);
	}

	public String getConfirmationNumber() {
		return confirmationNumber;
	}

	public void setConfirmationNumber(String confirmationNumber) {
		this.confirmationNumber = confirmationNumber;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setErrorId(String errorId) {
		this.errorId = errorId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the parcel layout; readFromParcel reads it back in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// There are four strings and the order is the layout. writeString and readString carry
		// null, so a reply with only the error fields set, and the others null, comes back the
		// same after a round trip.
		dest.writeString(confirmationNumber);
		dest.writeString(message);
		dest.writeString(errorId);
		dest.writeString(errorMessage);
	}

	public void readFromParcel(Parcel in) {
		confirmationNumber = in.readString();
		message = in.readString();
		errorId = in.readString();
		errorMessage = in.readString();
	}
}
