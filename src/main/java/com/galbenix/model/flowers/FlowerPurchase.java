/*
 * Plain mutable holder for the result of a flower purchase: confirmation, transaction id, summary,
 * total charge and status, all kept as strings.
 */
package com.galbenix.model.flowers;

public class FlowerPurchase {
	/**
	 * Every field starts as an empty string, so the getters return non-null text unless a setter
	 * was given null.
	 */
	private String confirmation = "";
	private String smpkTransactionId = "";
	private String summary = "";
	private String totalCharge = "";
	private String status = "";

	public String getConfirmation() {
		return confirmation;
	}

	public void setConfirmation(String confirmation) {
		this.confirmation = confirmation;
	}

	public void setSmpkTransactionId(String smpkTransactionId) {
		this.smpkTransactionId = smpkTransactionId;
	}

	public String getSummary() {

		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTotalCharge() {
		return totalCharge;
	}

	public void setTotalCharge(String totalCharge) {
		this.totalCharge = totalCharge;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
