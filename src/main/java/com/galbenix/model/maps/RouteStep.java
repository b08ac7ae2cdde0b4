/*
 * Holds one route step (route number, step index, zone id, zoom level and display text); every
 * value is filled through setters and none is read back here.
 */
package com.galbenix.model.maps;

public class RouteStep {
	private int routeID;
	private int step;
	private String zoneID;
	private float zoom;
	private String displayText;

	public RouteStep() {

	}

	public void setRouteID(int routeID) {
		this.routeID = routeID;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setZoneID(String zoneID) {
		this.zoneID = zoneID;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}
}
