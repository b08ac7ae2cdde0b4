package com.galbenix.delivery.model;

import android.content.ContentValues;

/**
 * Charges of a validated order (ValidateOrder.xml): subtotal, total and each named fee.
 */
public class Charge {

	private double subTotal;
	private double total;
	private ContentValues fees = new ContentValues();

	public double getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(double subTotal) {
		this.subTotal = subTotal;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public void addFees(String name, double amount) {
		fees.put(name, amount);
	}

	/**
	 * Fee amounts are stored as Double values under their names.
	 */
	public ContentValues getFees() {
		return fees;
	}
}
