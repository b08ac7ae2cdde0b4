package com.galbenix.model.maps;

/**
 * A retailer of the turn-by-turn map database: its id, level, name, position on the level image
 * and the zone that routes lead to.
 */
public class Retailer {
	private String id;
	private String level;
	private String name;
	private int x;
	private int y;
	private String zoneID;

	public void setId(String id) {
		this.id = id;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public String getZoneID() {
		return zoneID;
	}

	public void setZoneID(String zoneID) {
		this.zoneID = zoneID;
	}
}
