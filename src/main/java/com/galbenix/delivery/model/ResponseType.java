package com.galbenix.delivery.model;

/**
 * Outcome the server reports for adding an item to the cart.
 */
public enum ResponseType {
	SUCCESS, FAILURE
}
