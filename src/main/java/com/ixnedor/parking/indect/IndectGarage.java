/*
 * One garage in the parking-count reply; its nested "Zones" array is read as the garage's levels.
 */
package com.ixnedor.parking.indect;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IndectGarage extends CarParkModel {
	@SerializedName("Zones")
	List<IndectLevel> levels;

	public List<IndectLevel> getLevels() {
		return levels;
	}

	public void setLevels(List<IndectLevel> levels) {
		this.levels = levels;
	}
}
