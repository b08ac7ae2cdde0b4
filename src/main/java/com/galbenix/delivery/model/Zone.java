package com.galbenix.delivery.model;

/**
 * Map zone of a turn-by-turn step: its level and position on the level's map.
 */
public class Zone {

	private String zoneID;
	private String zoneLevel;
	private double xposition;
	private double yposition;

	public void setZoneID(String zoneID) {
		this.zoneID = zoneID;
	}

	public String getZoneLevel() {
		return zoneLevel;
	}

	public void setZoneLevel(String zoneLevel) {
		this.zoneLevel = zoneLevel;
	}

	public double getXposition() {
		return xposition;
	}

	public void setXposition(double xposition) {
		this.xposition = xposition;
	}

	public double getYposition() {
		return yposition;
	}

	public void setYposition(double yposition) {
		this.yposition = yposition;
	}
}
