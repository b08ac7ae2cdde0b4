/*
 * Holds one delivery's eight text fields with no parsing; date and status stay exactly as given,
 * so any formatting or comparison happens in the caller.
 */
package com.galbenix.model;

/**
 * A delivery (parcel, flowers...) received for the user.
 */
public class Delivery {

	/**
	 * id, description, address and recipient have setters but no getters in this class, so they
	 * cannot be read back from it.
	 */
	private String id;
	private String description;
	private String sender;
	private String address;
	private String date;
	private String recipient;
	private String status;
	private String typeId;

	public void setId(String id) {
		this.id = id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
}
