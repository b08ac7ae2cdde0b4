/*
 * Outcome of adding an item to the shopping cart: the new cart item's id and the response; both
 * are write-only here.
 */
package com.galbenix.delivery.model;

public class ResultAdding {

	private String cartItemUuid;
	private ResponseType returnResponse;

	public void setCartItemUuid(String cartItemUuid) {
		this.cartItemUuid = cartItemUuid;
	}

	public void setReturn(ResponseType returnResponse) {
		this.returnResponse = returnResponse;
	}
}
