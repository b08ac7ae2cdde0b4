/*
 * Holds one cart's identifiers and subtotal; only the subtotal can be read back, while both ids
 * are write-only here.
 */
package com.galbenix.delivery.model;

public class Cart {

	private String cartUuid;
	private String endUserUuid;
	private double subTotal;
	
	public void setEndUserUuid(String endUserUuid) {
		this.endUserUuid = endUserUuid;
	}

	public void setCartUuid(String cartUuid) {
		this.cartUuid = cartUuid;
	}
	
	public double getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(double subTotal) {
		this.subTotal = subTotal;
	}

}
