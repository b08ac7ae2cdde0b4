/*
 * Public-field result of an order submission; every value, even the total charge, is a string.
 */
package com.galbenix.delivery.model;

public class ProcessOrder {
	public String referenceNumber;
	public String status;
	public String summary;
	public String authCode;
	public String totalCharge;
	
}
