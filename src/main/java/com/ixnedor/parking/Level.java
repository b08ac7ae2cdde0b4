package com.ixnedor.parking;

/**
 * One level of a Garage with its bay counts.
 */
public class Level {
	String id;
	String name;
	int total;
	int available;
	int posX, posY;

	public Level(String _id, String _name, int _total, int _available, int _posX, int _posY) {
		id = _id;
		name = _name;
		total = _total;
		available = _available;
		posX = _posX;
		posY = _posY;
	}

	public int getTotal() {
		return total;
	}

	public int getAvailable() {
		return available;
	}
}
