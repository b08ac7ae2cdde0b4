/*
 * Plain holder for one table-search result, and it is not Parcelable. It holds the restaurant's
 * ids and name, the ids and names of its area, city and neighbourhood, price and food labels, a
 * result key, and two string arrays of times and time security ids, each set and read through its
 * own accessor.
 */
package com.galbenix.model.dining;

/**
 * A restaurant with the free times found by a table search.
 */
public class Restaurant {
	/**
	 * id and restaurantId are separate fields with their own getters and setters, and neither is
	 * filled from the other.
	 */
	private int id;
	private int restaurantId;
	private String name;
	private int areaId;
	private String areaName;
	private int cityId;
	private String cityName;
	private int neighborhoodId;
	private String neighborhoodName;
	private String priceIndicator;
	private String priceRange;
	private String primaryFoodType;
	private String resultKey;
	/**
	 * setTimes and setTimeSecurityIDs keep the array passed in, and the getters hand back that
	 * same array with no copy. Changing the array afterwards changes this result too. Nothing here
	 * checks that the two arrays are non-null or the same length.
	 */
	private String[] times;
	private String[] timeSecurityIDs;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setNeighborhoodId(int neighborhoodId) {
		this.neighborhoodId = neighborhoodId;
	}

	public String getNeighborhoodName() {
		return neighborhoodName;
	}

	public void setNeighborhoodName(String neighborhoodName) {
		this.neighborhoodName = neighborhoodName;
	}

	public void setPriceIndicator(String priceIndicator) {
		this.priceIndicator = priceIndicator;
	}

	public String getPriceRange() {
		return priceRange;
	}

	public void setPriceRange(String priceRange) {
		this.priceRange = priceRange;
	}

	public String getPrimaryFoodType() {
		return primaryFoodType;
	}

	public void setPrimaryFoodType(String primaryFoodType) {
		this.primaryFoodType = primaryFoodType;
	}

	public String getResultKey() {
		return resultKey;
	}

	public void setResultKey(String resultKey) {
		this.resultKey = resultKey;
	}

	public String[] getTimes() {
		return times;
	}

	public void setTimes(String[] times) {
		this.times = times;
	}

	public String[] getTimeSecurityIDs() {
		return timeSecurityIDs;
	}

	public void setTimeSecurityIDs(String[] timeSecurityIDs) {
		this.timeSecurityIDs = timeSecurityIDs;
	}
}
