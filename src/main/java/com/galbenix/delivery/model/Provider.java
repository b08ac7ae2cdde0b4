/*
 * Holds one provider row of the provider list: its identity, display text, distance, logo address
 * and whether it is open. Each field is set and read back unchanged.
 */
package com.galbenix.delivery.model;

/**
 * Delivery provider (providers row of ProviderList.s3db).
 */
public class Provider {

	private String categotyId;
	private String providerId;
	private String name;
	/**
	 * The cuisines are one string, not a list, and any separator inside it comes from the data.
	 */
	private String cuisines;
	private String address;
	private String landmark;
	/**
	 * The distance is kept as the row gives it, with no rounding or conversion here.
	 */
	private double distance;
	private String logoUrl;
	private String zipCode;
	/**
	 * The boolean field isOpen is reached through isOpen() and setOpen(), so bean-style tools see
	 * a property named open.
	 */
	private boolean isOpen;

	public void setCategotyId(String categotyId) {
		this.categotyId = categotyId;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCuisines() {
		return cuisines;
	}

	public void setCuisines(String cuisines) {
		this.cuisines = cuisines;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLandmark() {
		return landmark;
	}

	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
}
