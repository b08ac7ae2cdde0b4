/*
 * Root of the parking-count reply: the CarParkModel totals plus the garages read from the JSON
 * "Zones" array.
 */
package com.ixnedor.parking.indect;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CarPark extends CarParkModel {
	@SerializedName("Zones")
	List<IndectGarage> garages;

	public List<IndectGarage> getGarages() {
		return garages;
	}

	public void setGarages(List<IndectGarage> garages) {
		this.garages = garages;
	}
}
