/*
 * Holds a parking garage's id, name, levels, total and available counts and package name as the
 * constructor receives them, and derives a map position from the name. Only the position has
 * setters, so every other value is fixed once the object is built.
 */
package com.ixnedor.parking;

import java.util.List;

public class Garage {
	String name;
	String id;
	List<Level> levels;
	int posX,posY;
	int total;
	int available;
	String packageName = "";
	
	public Garage(String _id, String _name, List<Level> _levels, int _total, int _available,String packageName){
		name = _name;
		id = _id;
		levels = _levels;
		total = _total;
		available = _available;
		this.packageName = packageName;
		
		
		// Names are compared ignoring case and checked top to bottom, so the first match wins;
		// only a whole-name match counts, so "Garage A1" matches no case and falls to the default.
		// A null name throws NullPointerException here.
		if(_name.equalsIgnoreCase("Garage A")){
			posX = 700;
			posY = 1700;
		} else if(_name.equalsIgnoreCase("Garage B")){
			posX = 1100;
			posY = 3200;
		} else if(_name.equalsIgnoreCase("Garage C")){
			posX = 3100;
			posY = 1900;
		} else if(_name.equalsIgnoreCase("Garage D")){
			posX = 1480;
			posY = 750;
		} else if(_name.equalsIgnoreCase("Garage E")){
			posX = 3300;
			posY = 800;
		} else if(_name.equalsIgnoreCase("Garage F")){
			posX = 1200;
			posY = 1300;
		} else if(_name.equalsIgnoreCase("Garage G")){
			posX = 2000;
			posY = 2280;
		} else if(_name.equalsIgnoreCase("G7")){
			posX = 2410;
			posY = 730;
		} else if(_name.equalsIgnoreCase("G8")){
			posX = 510;
			posY = 2650;
		} else if(_name.equalsIgnoreCase("WSP1")){
			posX = 3400;
			posY = 2200;
		} else if(_name.equalsIgnoreCase("WSP2")){
			posX = 2200;
			posY = 1900;
		} else {
			// Unlisted names get 0,0, which callers cannot tell apart from a garage actually
			// placed at the origin.
			posX = 0;
			posY = 0;
		}
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public List<Level> getLevels() {
		return levels;
	}

	public int getPosX() {
		return posX;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	public int getTotal() {
		return total;
	}

	public int getAvailable() {
		return available;
	}

	public String getPackageName() {
		return packageName;
	}
	
	
}
