/*
 * Holds one order as fourteen strings covering identifiers, vendor, dates, amounts and statuses,
 * and passes them through a Parcel. writeToParcel and readFromParcel walk the fields in
 * declaration order, so a new field must be added at the same position in both. Amounts and dates
 * are not parsed or checked; a caller gets back the exact strings that were set. The CREATOR and
 * the Parcel constructor both rebuild an order through readFromParcel.
 */
package com.galbenix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An order of the user, from GetOrdersByEndUser.
 */
public class Order implements Parcelable {

	/**
	 * uuid and id are two separate identifiers, each set on its own; nothing here keeps them
	 * consistent.
	 */
	private String uuid;
	private String id;
	/**
	 * itemUuid, vendorUuid, transactionUuid and generalStatus have setters but no getters here;
	 * they are still carried through the parcel.
	 */
	private String itemUuid;
	private String vendorUuid;
	private String vendorName;
	private String dateCreated;
	private String transactionUuid;
	private String confirmationCode;
	private String category;
	private String orderDetails;
	/**
	 * convenienceFee and totalAmount are strings, so no arithmetic or currency handling happens in
	 * this class, and nothing here ties the total to the fee.
	 */
	private String convenienceFee;
	private String totalAmount;
	/**
	 * generalStatus and orderStatus are independent strings; setting one does not change the
	 * other.
	 */
	private String generalStatus;
	private String orderStatus;

	public Order() {
	}

	public Order(Parcel in) {
		readFromParcel(in);
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setItemUuid(String itemUuid) {
		this.itemUuid = itemUuid;
	}

	public void setVendorUuid(String vendorUuid) {
		this.vendorUuid = vendorUuid;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setTransactionUuid(String transactionUuid) {
		this.transactionUuid = transactionUuid;
	}

	public String getConfirmationCode() {
		return confirmationCode;
	}

	public void setConfirmationCode(String confirmationCode) {
		this.confirmationCode = confirmationCode;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getOrderDetails() {
		return orderDetails;
	}

	public void setOrderDetails(String orderDetails) {
		this.orderDetails = orderDetails;
	}

	public String getConvenienceFee() {
		return convenienceFee;
	}

	public void setConvenienceFee(String convenienceFee) {
		this.convenienceFee = convenienceFee;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public void setGeneralStatus(String generalStatus) {
		this.generalStatus = generalStatus;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fourteen writeString calls; readFromParcel must read exactly fourteen strings in this
		// order, or every later value in the parcel shifts.
		dest.writeString(uuid);
		dest.writeString(id);
		dest.writeString(itemUuid);
		dest.writeString(vendorUuid);
		dest.writeString(vendorName);
		dest.writeString(dateCreated);
		dest.writeString(transactionUuid);
		dest.writeString(confirmationCode);
		dest.writeString(category);
		dest.writeString(orderDetails);
		dest.writeString(convenienceFee);
		dest.writeString(totalAmount);
		dest.writeString(generalStatus);
		dest.writeString(orderStatus);
	}

	/**
	 * Overwrites all fourteen fields, so a partly filled instance keeps nothing of its old state.
	 */
	public void readFromParcel(Parcel in) {
		uuid = in.readString();
		id = in.readString();
		itemUuid = in.readString();
		vendorUuid = in.readString();
		vendorName = in.readString();
		dateCreated = in.readString();
		transactionUuid = in.readString();
		confirmationCode = in.readString();
		category = in.readString();
		orderDetails = in.readString();
		convenienceFee = in.readString();
		totalAmount = in.readString();
		generalStatus = in.readString();
		orderStatus = in.readString();
	}

	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
		@Override
		public Order createFromParcel(Parcel in) {
			return new Order(in);
		}

		@Override
		public Order[] newArray(int size) {
			return new Order[size];
		}
	};
}
