/*
 * Holds one restaurant's details as the server describes it, from description and URLs to address,
 * phone, coordinates, ids, price range and cuisine. Every field is a String stored as given, with
 * no parsing or validation. It is not Parcelable, so it can't be passed in an Intent the way the
 * parcelled dining types can.
 */
package com.galbenix.model.dining;

/**
 * The details of one restaurant as the server describes it.
 */
public class RestaurantDetails {
	private String id;
	private String name;
	private String description;
	private String websiteUrl;
	private String menuUrl;
	/**
	 * Latitude and longitude stay as text. A caller that needs numbers must parse them, for
	 * example Double.parseDouble("40.7") gives 40.7. A null value would throw NullPointerException
	 * there and a malformed one NumberFormatException, never here.
	 */
	private String latitude;
	private String longitude;
	private String address;
	private String city;
	private String state;
	private String postalCode;
	private String phoneNumber;
	/**
	 * These ids are strings, unlike the int ids on Restaurant, City and Neighborhood. Matching
	 * them needs a conversion, for example Integer.parseInt("12") to compare with 12.
	 */
	private String areaId;
	private String cityId;
	private String neighborhoodId;
	private String priceRange;
	private String primeCuisine;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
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

	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public void setWebsiteUrl(String websiteUrl) {
		this.websiteUrl = websiteUrl;
	}

	public String getMenuUrl() {
		return menuUrl;
	}

	public void setMenuUrl(String menuUrl) {
		this.menuUrl = menuUrl;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setNeighborhoodId(String neighborhoodId) {
		this.neighborhoodId = neighborhoodId;
	}

	public void setPriceRange(String priceRange) {
		this.priceRange = priceRange;
	}

	public void setPrimeCuisine(String primeCuisine) {
		this.primeCuisine = primeCuisine;
	}
}
