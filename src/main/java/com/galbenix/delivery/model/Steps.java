/*
 * Holds one numbered step of a route: the text it shows, a zoom value, and the zone it leads to,
 * kept both as an id and as a Zone object.
 */
package com.galbenix.delivery.model;

/**
 * One step of a turn-by-turn route, with the zone it leads to.
 */
public class Steps {

	private int step;
	private String displayText;
	/**
	 * The zoneID and the zone are set separately, so nothing keeps them in agreement; a step can
	 * have an id while its Zone is still null.
	 */
	private String zoneID;
	private String zoom;
	private Zone zone;

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public void setZoneID(String zoneID) {
		this.zoneID = zoneID;
	}

	public String getZoom() {
		return zoom;
	}

	public void setZoom(String zoom) {
		this.zoom = zoom;
	}

	public Zone getZone() {
		return zone;
	}

	public void setZone(Zone zone) {
		this.zone = zone;
	}
}
