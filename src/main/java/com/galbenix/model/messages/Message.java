/*
 * Holds one message of a box and carries it across Android parcels. Unlike the flower models, the
 * Parcel constructor reads the fields itself rather than through a shared read method. The CREATOR
 * calls that constructor, so it must read the five strings in the same order as writeToParcel: id,
 * subject, date, status, text. Messages can also be built whole or filled through the setters.
 */
package com.galbenix.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message of a message box: id, subject, date, status ("new" until read) and text. Passed to
 * MessageDetailsActivity as a Parcelable.
 */
public class Message implements Parcelable {
	private String id;
	private String subject;
	private String date;
	private String status;
	private String text;

	public Message() {
	}

	public Message(String id, String subject, String date, String status, String text) {
		this.id = id;
		this.subject = subject;
		this.date = date;
		this.status = status;
		this.text = text;
	}

	/**
	 * Reads each field straight from the parcel. Adding a field means changing this constructor
	 * and writeToParcel together, in the same position.
	 */
	public Message(Parcel in) {
		id = in.readString();
		subject = in.readString();
		date = in.readString();
		status = in.readString();
		text = in.readString();
	}

	/**
	 * Android finds this static field by name when it unparcels a Message, as in an Intent extra.
	 */
	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		public Message createFromParcel(Parcel in) {
			return new Message(in);
		}

		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(subject);
		dest.writeString(date);
		dest.writeString(status);
		dest.writeString(text);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Status is a free string; nothing here limits it to particular values.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
