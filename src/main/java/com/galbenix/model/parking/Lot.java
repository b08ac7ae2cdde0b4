/*
 * Describes one parking lot: id, status, three capacity figures, update date, car count and
 * maximum, rate as text and as a float, and a terminal id. Only the id, status, update date and
 * rate string are read back.
 */
package com.galbenix.model.parking;

public class Lot {

	private String lotID;
	private String status;
	private int currentCapacity;
	private int criticalCapacity;
	private int fullCapacity;
	private String dateUpdated;
	private int carCount;
	private int maxCars;
	private String rateString;
	/**
	 * Kept beside rateString; the two are set separately and nothing here keeps them in step.
	 */
	private float rate;
	private int terminalId;

	public Lot() {

	}

	public String getLotID() {
		return lotID;
	}

	public void setLotID(String lotID) {
		this.lotID = lotID;
	}

	public void setTerminalId(int terminalId) {
		this.terminalId = terminalId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCurrentCapacity(int currentCapacity) {
		this.currentCapacity = currentCapacity;
	}

	public void setCriticalCapacity(int criticalCapacity) {
		this.criticalCapacity = criticalCapacity;
	}

	public void setFullCapacity(int fullCapacity) {
		this.fullCapacity = fullCapacity;
	}

	public String getDateUpdated() {
		return dateUpdated;
	}

	public void setDateUpdated(String dateUpdated) {
		this.dateUpdated = dateUpdated;
	}

	public void setCarCount(int carCount) {
		this.carCount = carCount;
	}

	public void setMaxCars(int maxCars) {
		this.maxCars = maxCars;
	}

	public String getRateString() {
		return rateString;
	}

	public void setRateString(String rateString) {
		this.rateString = rateString;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}
}
