/*
 * Plain mutable holder for one user's identity and contact fields: callers fill it through setters
 * and read it back through getters, with no validation, formatting or derived values. Every field
 * except uuid starts as null or zero until it is set.
 */
package com.galbenix.lang;

/**
 * A signed-in user, as read from the user table of the authentication details database.
 */
public class User {

	/**
	 * id and unitId have setters but no getters in this class; both ints stay 0 until set.
	 */
	private int id;
	private int unitId;
	/**
	 * Starts as an empty string rather than null, so getUuid on a fresh instance returns "" until
	 * setUuid is called; passing null to setUuid still stores null.
	 */
	private String uuid = "";
	private String firstname;
	private String lastname;
	private String zipcode;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String phoneNumber;
	private String email;
	/**
	 * Stored exactly as given; no hashing or comparison happens in this class.
	 */
	private String hash;

	public void setId(int id) {
		this.id = id;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
}
