/*
 * Shared Gson mapping for the name, occupied bays and total bays that the root, garage and level
 * objects of the parking-count reply all carry. Missing numbers stay 0, and plain getters and
 * setters expose each field.
 */
package com.ixnedor.parking.indect;

import com.google.gson.annotations.SerializedName;

public abstract class CarParkModel {
	@SerializedName("Name")
	String name;
	@SerializedName("OccupiedBays")
	int occupiedBays;
	@SerializedName("TotalBays")
	int totalBays;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getTotalBays() {
		return totalBays;
	}
	public void setTotalBays(int totalBays) {
		this.totalBays = totalBays;
	}
	public int getOccupiedBays() {
		return occupiedBays;
	}
	public void setOccupiedBays(int occupiedBays) {
		this.occupiedBays = occupiedBays;
	}
}
