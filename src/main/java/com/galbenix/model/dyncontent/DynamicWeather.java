/*
 * Stores the Weather list given to setWeatherList; the reference is kept as passed.
 */
package com.galbenix.model.dyncontent;

import com.galbenix.model.Weather;

import java.util.List;

public class DynamicWeather extends DynamicElement {

	private List<Weather> weatherList;

	public void setWeatherList(List<Weather> list) {
		this.weatherList = list;
	}

}
