package com.galbenix.delivery.model;

/**
 * Delivery address: two address lines and a zip code.
 */
public class Address {

	private String address1;
	private String address2;
	private String zipcode;

	public Address() {
	}

	public Address(String address1, String address2, String zipcode) {
		this.address1 = address1;
		this.address2 = address2;
		this.zipcode = zipcode;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	/**
	 * Both address lines, joined by a space when the second is not blank.
	 */
	public String getTotalAddress() {
		if (address2 == null || address2.trim().length() == 0) {
			return address1;
		}
		return address1 + " " + address2;
	}
}
