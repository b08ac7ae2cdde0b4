package com.galbenix.delivery.model;

/**
 * Payment method offered at checkout (payment element of CheckoutPayment.xml). Its text is the
 * method name, as the payment spinner shows it.
 */
public class Payment {

	private String method;
	private boolean isTip;
	private double max;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public boolean isTip() {
		return isTip;
	}

	public void setTip(boolean isTip) {
		this.isTip = isTip;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	@Override
	public String toString() {
		return method;
	}
}
