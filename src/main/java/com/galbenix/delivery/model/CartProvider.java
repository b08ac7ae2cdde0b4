/*
 * Holds the provider of the cart's items, filled field by field through setters.
 */
package com.galbenix.delivery.model;

/**
 * Provider of the items in the cart, with its minimum order value.
 */
public class CartProvider {

	private String vendorUuid;
	private String categoryUuid;
	private String providerId;
	private String name;
	/**
	 * The minimum order value is kept as given; this class never compares it with a cart total,
	 * e.g. 10.0 is just what getMinOrder returns.
	 */
	private double minOrder;

	public void setVendorUuid(String vendorUuid) {
		this.vendorUuid = vendorUuid;
	}

	public void setCategoryUuid(String categoryUuid) {
		this.categoryUuid = categoryUuid;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getMinOrder() {
		return minOrder;
	}

	public void setMinOrder(double minOrder) {
		this.minOrder = minOrder;
	}
}
