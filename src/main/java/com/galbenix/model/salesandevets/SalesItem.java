/*
 * Describes one retailer sale (ids, name, description, start and end dates and times, plus image,
 * logo, phone and website strings) and orders sales by name. The thirteen-argument constructor
 * stores the text fields and parses the date and time strings. The Parcel path carries only the
 * ids, name, description and the four dates as formatted strings, so the URL, phone and website
 * fields are null after crossing a Parcel.
 */
package com.galbenix.model.salesandevets;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SalesItem implements Parcelable, Comparable<SalesItem> {
	
	/**
	 * Dates use month/day/year and times a 12-hour clock with an AM/PM marker; for example, "07:30
	 * PM" parses to a Date whose time is 19:30.
	 */
	protected SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy");
	protected SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a");
	
	private String saleId;
	private String retailerId;
	private String name;
	private String description;
	private Date startDate;
	private Date endDate;
	private Date startTime;
	private Date endTime;
	private String imageUrl;
	private String phoneNumber;
	private String retailerLogoUrl;
	private String retailerLogoSquareUrl;
	private String webSite;

	public SalesItem() {
	}

	public SalesItem(String saleId, String retailerId, String name, String description, String startDate, String endDate, String startTime,
			String endTime, String retailerLogoSquareUrl, String retailerLogoUrl, String phoneNumber, String webSite, String imageUrl) {
		// A null or empty string leaves the field null rather than empty.
		if (saleId != null && !saleId.equalsIgnoreCase("")) {
			this.saleId = saleId;
		}

		if (retailerId != null && !retailerId.equalsIgnoreCase("")) {
			this.retailerId = retailerId;
		}

		if (name != null && !name.equalsIgnoreCase("")) {
			this.name = name;
		}

		if (description != null && !description.equalsIgnoreCase("")) {
			this.description = description;
		}

		this.retailerLogoSquareUrl = retailerLogoSquareUrl;
		this.retailerLogoUrl = retailerLogoUrl;
		this.phoneNumber = phoneNumber;
		this.webSite = webSite;
		this.imageUrl = imageUrl;

		// All four parses share one try, so the first string that fails to parse leaves its field
		// and every later date or time field null; earlier fields keep their values.
		try {
			if (startDate != null && !startDate.equalsIgnoreCase("")) {
				this.startDate = sdfDate.parse(startDate);
			}
			if (endDate != null && !endDate.equalsIgnoreCase("")) {
				this.endDate = sdfDate.parse(endDate);
			}
			if (startTime != null && !startTime.equalsIgnoreCase("")) {
				this.startTime = sdfTime.parse(startTime);
			}
			if (endTime != null && !endTime.equalsIgnoreCase("")) {
				this.endTime = sdfTime.parse(endTime);
			}
		} catch (ParseException e) {
			Log.e(ParseException.class.getName(), e.getMessage());
		}
	}

	/**
	 * Reads in the order writeToParcel writes. Because the four parses share one try, a failure
	 * also leaves every later date null.
	 */
	public SalesItem(Parcel in) {
		saleId = in.readString();
		retailerId = in.readString();
		name = in.readString();
		description = in.readString();
		try {
			startDate = parseOrNull(sdfDate, in.readString());
			endDate = parseOrNull(sdfDate, in.readString());
			startTime = parseOrNull(sdfTime, in.readString());
			endTime = parseOrNull(sdfTime, in.readString());
		} catch (ParseException e) {
			Log.e(ParseException.class.getName(), e.getMessage());
		}
	}

	/**
	 * Only null is skipped here; an empty string still goes to parse, which throws ParseException.
	 */
	private static Date parseOrNull(SimpleDateFormat format, String value) throws ParseException {
		return value == null ? null : format.parse(value);
	}

	private static String formatOrNull(SimpleDateFormat format, Date value) {
		return value == null ? null : format.format(value);
	}

	public String getRetailerLogoSquareUrl() {
		return retailerLogoSquareUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSaleId() {
		return saleId;
	}

	public String getRetailerId() {
		return retailerId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only these eight fields are written; imageUrl, phoneNumber, webSite and both logo URLs are
	 * not.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(saleId);
		dest.writeString(retailerId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(formatOrNull(sdfDate, startDate));
		dest.writeString(formatOrNull(sdfDate, endDate));
		dest.writeString(formatOrNull(sdfTime, startTime));
		dest.writeString(formatOrNull(sdfTime, endTime));
	}

	public static final Parcelable.Creator<SalesItem> CREATOR = new Parcelable.Creator<SalesItem>() {

		@Override
		public SalesItem createFromParcel(Parcel source) {
			return new SalesItem(source);
		}

		@Override
		public SalesItem[] newArray(int size) {
			return new SalesItem[size];
		}
	};

	/**
	 * Compares names ignoring case, so "apple" and "Apple" are equal; both names must be non-null.
	 */
	@Override
	public int compareTo(SalesItem saleItem) {
		return getName().compareToIgnoreCase(saleItem.getName());
	}
}
