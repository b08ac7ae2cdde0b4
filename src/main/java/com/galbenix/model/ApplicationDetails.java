/*
 * Holds the dynamic pages of the application, with its metadata and a location distance in meters.
 */
package com.galbenix.model;

import com.galbenix.lang.Metadata;
import com.galbenix.model.dyncontent.DynamicPage;

import java.util.ArrayList;
import java.util.List;

public class ApplicationDetails {
	private List<DynamicPage> pages;
	private double locationDistanceInMeters;
	private Metadata metadata;

	public ApplicationDetails() {
		// Starts with an empty, growable page list, so getPages returns an empty list rather than
		// null.
		this(new ArrayList<DynamicPage>());
	}

	public ApplicationDetails(List<DynamicPage> pages) {
		// Stores the given list itself, and getPages returns that same list, so the caller and
		// this object share it.
		this.pages = pages;
	}

	public List<DynamicPage> getPages() {
		return pages;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}
	
	public void setLocationDistanceInMeters(double meters) {
		// Stays 0.0 until this setter is called.
		this.locationDistanceInMeters = meters;
	}
	
	public double getLocationDistanceInMeters() {
		return locationDistanceInMeters;
		
	}
}
