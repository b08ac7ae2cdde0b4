/*
 * Serializable model of a sale offer, holding retailer, date, time, description, image, PDF,
 * attachment and terms fields that are set one by one through setters. A second constructor
 * rebuilds an Offer by reading seventeen strings from a Parcel in a fixed field order, and CREATOR
 * exposes that constructor to Android's Parcelable machinery. equals compares an Offer against
 * retailer ID strings, so offer.equals(retailerId) tests whether a given ID matches this offer.
 */
package com.galbenix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Offer implements Serializable {

	private String name, retailer_name, enddate, retailer_logo_square_url, saleId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRetailer_name(String retailer_name) {
		this.retailer_name = retailer_name;
	}

	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public void setRetailer_logo_square_url(String retailer_logo_square_url) {
		this.retailer_logo_square_url = retailer_logo_square_url;
	}

	public void setSaleId(String saleId) {
		this.saleId = saleId;
	}

	/**
	 * StartDate is capitalised, so setStartDate assigns to it without needing this.
	 */
	private String retailerID, description, StartDate, startTime, endTime, pdfLink, imageUrl, termsAndConditions, attachment;


	public String getRetailerID() {
		return retailerID;
	}
	public void setRetailerID(String retailerID) {
		this.retailerID = retailerID;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getStartDate() {
		return StartDate;
	}
	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setPdfLink(String pdfLink) {
		this.pdfLink = pdfLink;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTermsAndConditions(String termsAndConditions) {
		this.termsAndConditions = termsAndConditions;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public void setRetailerLogoUrl(String retailerLogoUrl) {
		this.retailerLogoUrl = retailerLogoUrl;
	}

	private String retailerLogoUrl, phoneNumber, webSite;


	/**
	 * Fields are read in exactly this order, so whatever wrote the Parcel must have written the
	 * same seventeen strings in the same order. A shift of one puts every later value into the
	 * wrong field.
	 */
	public Offer(Parcel in) {
		this();
		name = in.readString();
		retailer_name = in.readString();
		enddate = in.readString();
		retailer_logo_square_url = in.readString();
		saleId = in.readString();
		retailerID = in.readString();
		description = in.readString();
		StartDate = in.readString();
		startTime = in.readString();
		endTime = in.readString();
		pdfLink = in.readString();
		imageUrl = in.readString();
		termsAndConditions = in.readString();
		attachment = in.readString();
		retailerLogoUrl = in.readString();
		phoneNumber = in.readString();
		webSite = in.readString();
	}
	public Offer() {
	}

	/**
	 * Lets Android rebuild Offer instances, and arrays of them, from a Parcel by way of the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
		public Offer createFromParcel(Parcel in) {
			return new Offer(in);
		}

		public Offer[] newArray(int size) {
			return new Offer[size];
		}
	};

	/**
	 * Equal to itself and to a String that matches retailerID, ignoring case. Another Offer, even one with
	 * identical fields, is never equal, and a null retailerID never matches.
	 */
	@Override
	public boolean equals(Object obj) {

		if(obj == this)
		{
			return true;
		}
		if(obj != null && obj instanceof String && ((String)obj).equalsIgnoreCase(retailerID))
		{
			return true;
		}
		return false;
	}

}
