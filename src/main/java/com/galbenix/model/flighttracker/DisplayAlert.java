/*
 * Holds the strings of one saved flight alert as the alerts pop-up shows it: time, status,
 * terminal, airport code, flight number, gate and airline. Each is stored as text with no parsing,
 * so time keeps whatever format it was set with.
 */
package com.galbenix.model.flighttracker;

import com.galbenix.model.dyncontent.DynamicElement;

/**
 * A saved flight alert as the alerts pop-up shows it.
 */
public class DisplayAlert extends DynamicElement {
	private String time;
	private String status;
	private String terminal;
	private String airportCode;
	private String flightNumber;
	private String gate;
	/**
	 * airline is a plain string, not an Airline object, so nothing here ties it to the airline
	 * records.
	 */
	private String airline;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getAirportCode() {
		return airportCode;
	}

	public void setAirportCode(String airportCode) {
		this.airportCode = airportCode;
	}

	public String getFlightNumber() {
		return flightNumber;
	}

	public void setFlightNumber(String flightNumber) {
		this.flightNumber = flightNumber;
	}

	public String getGate() {
		return gate;
	}

	public void setGate(String gate) {
		this.gate = gate;
	}

	public String getAirline() {
		return airline;
	}

	public void setAirline(String airline) {
		this.airline = airline;
	}
}
