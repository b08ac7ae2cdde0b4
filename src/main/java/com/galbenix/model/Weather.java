/*
 * Holds one day's forecast as nine strings, from the day and description to the temperatures and
 * the clouds, rain, snow, sun and thunder values. Every field has a getter and setter and nothing
 * is parsed, so temperatures come back as the exact text set, with units and number format not
 * handled here.
 */
package com.galbenix.model;

/**
 * Forecast of one day, from the weather database.
 */
public class Weather {

	private String day;
	private String clouds;
	private String description;
	/**
	 * Maximum and minimum are separate strings; nothing checks that the maximum is not below the
	 * minimum.
	 */
	private String maximumTemperature;
	private String minimumTemperature;
	/**
	 * rain, snow, sun and thunder are free strings rather than numbers or flags, so a caller
	 * comparing them must convert them itself.
	 */
	private String rain;
	private String snow;
	private String sun;
	private String thunder;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getClouds() {
		return clouds;
	}

	public void setClouds(String clouds) {
		this.clouds = clouds;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMaximumTemperature() {
		return maximumTemperature;
	}

	public void setMaximumTemperature(String maximumTemperature) {
		this.maximumTemperature = maximumTemperature;
	}

	public String getMinimumTemperature() {
		return minimumTemperature;
	}

	public void setMinimumTemperature(String minimumTemperature) {
		this.minimumTemperature = minimumTemperature;
	}

	public String getRain() {
		return rain;
	}

	public void setRain(String rain) {
		this.rain = rain;
	}

	public String getSnow() {
		return snow;
	}

	public void setSnow(String snow) {
		this.snow = snow;
	}

	public String getSun() {
		return sun;
	}

	public void setSun(String sun) {
		this.sun = sun;
	}

	public String getThunder() {
		return thunder;
	}

	public void setThunder(String thunder) {
		this.thunder = thunder;
	}
}
