package com.galbenix.delivery.model;

import android.content.Context;
import android.text.format.DateFormat;

import com.galbenix.TC2Application;

import java.util.Date;

/**
 * The order being checked out, shared by the delivery screens of one process. Each screen fills
 * its part; DeliveryWebService sends it to validate and to process the order.
 */
public class Order {

	private static Order instance;

	private Context context;
	private String address1;
	private String address2;
	private String zipcode;
	private String phone;
	private String paymentType;
	private String deliveryDate;
	private String deliveryTime;
	private String paymentUuid;
	private String cvv;
	private String companyCard;
	private double tip;

	private Order(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized Order getInstance(Context context) {
		if (instance == null) {
			instance = new Order(context);
		}
		return instance;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(String deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getPaymentUuid() {
		return paymentUuid;
	}

	public void setPaymentUuid(String paymentUuid) {
		this.paymentUuid = paymentUuid;
	}

	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public void setCompanyCard(String companyCard) {
		this.companyCard = companyCard;
	}

	public double getTip() {
		return tip;
	}

	public void setTip(double tip) {
		this.tip = tip;
	}

	/**
	 * The e-mail of the application's user (empty user when nobody is logged in).
	 */
	public String getEmail() {
		return ((TC2Application) context).getUser_2().getEmail();
	}

	/**
	 * The device's current time, in the format loadCheckoutPayment sends as localdatetime.
	 */
	public String getLocalTime() {
		return DateFormat.format("yyyy/MM/dd kk:mm:ss", new Date()).toString();
	}
}
