/*
 * Holds one history entry as six strings, linked to its order by orderUuid; only the process code
 * description and date time can be read back, the other four fields having setters alone.
 */
package com.galbenix.model;

/**
 * One entry of the processing history of an order.
 */
public class OrderHistory {

	private String uuid;
	private String id;
	private String orderUuid;
	private String processCode;
	private String processCodeDescription;
	/**
	 * Kept as given text; ordering entries by time is left to the caller.
	 */
	private String dateTime;

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrderUuid(String orderUuid) {
		this.orderUuid = orderUuid;
	}

	public void setProcessCode(String processCode) {
		this.processCode = processCode;
	}

	public String getProcessCodeDescription() {
		return processCodeDescription;
	}

	public void setProcessCodeDescription(String processCodeDescription) {
		this.processCodeDescription = processCodeDescription;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
