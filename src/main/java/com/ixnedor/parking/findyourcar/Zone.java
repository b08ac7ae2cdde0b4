package com.ixnedor.parking.findyourcar;

/**
 * One zone of the zones.json answer:
 * {"counts":{"available":..,"occupied":..,"out_of_service":..,"reserved":..,"timestamp":..,
 * "total":..,"vacant":..},"id":2,"name":"WSP1 Level 1"}. Filled by Gson.
 */
public class Zone {
	private int id;
	private String name;
	private Counts counts;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Counts getCounts() {
		return counts;
	}

	public static class Counts {
		private int available;
		private int total;

		public int getTotal() {
			return total;
		}

		public int getAvailable() {
			return available;
		}
	}
}
