/*
 * Collects payment and price data for one performance: accepted payment methods, surcharge,
 * status, seat count and ticket prices. Most values are plain strings, and ticket prices are
 * appended one at a time through addTicketPrice.
 */
package com.galbenix.model.movies;

import com.galbenix.model.payment.PaymentMethod;

import java.util.List;
import java.util.Vector;

public class PaymentAndPricesInformation {
	private String SmpkSubTotal;
	private List<PaymentMethod> paymentMethods;
	private String ticketSurcharge;
	private String pricesStatus;
	private String performanceId;
	private String seatsAvailable;
	/**
	 * Starts as an empty Vector so addTicketPrice works before anything else is set;
	 * getTicketPrices hands out this same list, so callers' edits show here.
	 */
	private List<TicketPrice> ticketPrices = new Vector<TicketPrice>();

	public List<PaymentMethod> getPaymentMethodList() {
		return paymentMethods;
	}

	public PaymentMethod[] getPaymentMethods() {
		// Needs setPaymentMethods to have been called first, because paymentMethods has no default
		// value to convert.
		return paymentMethods.toArray(new PaymentMethod[0]);
	}

	public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
		this.paymentMethods = paymentMethods;
	}

	public String getTicketSurcharge() {
		return ticketSurcharge;
	}

	public void setTicketSurcharge(String ticketSurcharge) {
		this.ticketSurcharge = ticketSurcharge;
	}

	public void setPricesStatus(String pricesStatus) {
		this.pricesStatus = pricesStatus;
	}

	public String getPerformanceId() {
		return performanceId;
	}

	public void setPerformanceId(String performanceId) {
		this.performanceId = performanceId;
	}

	public void setSmpkSubTotal(String smpkSubTotal) {
		SmpkSubTotal = smpkSubTotal;
	}

	public void setSeatsAvailable(String seatsAvailable) {
		this.seatsAvailable = seatsAvailable;
	}

	public List<TicketPrice> getTicketPrices() {
		return ticketPrices;
	}

	public void addTicketPrice(TicketPrice ticketPrice) {
		this.ticketPrices.add(ticketPrice);
	}

}
