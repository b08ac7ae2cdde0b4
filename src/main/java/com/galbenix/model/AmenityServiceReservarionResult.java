/*
 * Holds the server's reply to a reservation as four raw strings with no parsing; success is kept
 * as text, so a caller must read its value itself.
 */
package com.galbenix.model;

/**
 * Outcome of an amenity service reservation: success flag and error details.
 */
public class AmenityServiceReservarionResult {

	private String success;
	/**
	 * errorNumber and errorInternalDescription have setters but no getters here, so only success
	 * and errorDescription can be read back.
	 */
	private String errorNumber;
	private String errorDescription;
	private String errorInternalDescription;

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public void setErrorNumber(String errorNumber) {
		this.errorNumber = errorNumber;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public void setErrorInternalDescription(String errorInternalDescription) {
		this.errorInternalDescription = errorInternalDescription;
	}
}
