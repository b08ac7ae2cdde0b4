/*
 * Plain holder for one slot's name, level, total and available counts.
 */
package com.ixnedor.parking;

public class ParkingSlot {
	String name;
	String level;
	int total;
	int available;	
}
