/*
 * Holds the lists kept for one user: calendar types, cameras, news, valet services, valet
 * vehicles, contractors and guests. Each setter takes an array and replaces the whole matching
 * list with its contents. Each getter returns a new array. The private lists therefore change only
 * through the setters.
 */
package com.galbenix.lang;

import com.galbenix.model.GeneralNews;
import com.galbenix.model.Visitor;
import com.galbenix.model.WebCamera;
import com.galbenix.model.calendars.CalendarType;
import com.galbenix.model.valet.ValetService;
import com.galbenix.model.valet.Vehicle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class UserDetails {
	private Collection<CalendarType> calendars = new ArrayList<CalendarType>();
	private Collection<WebCamera> cameras = new ArrayList<WebCamera>();
	private Collection<GeneralNews> news = new ArrayList<GeneralNews>();
	private Collection<ValetService> valetServices = new ArrayList<ValetService>();
	private Collection<Vehicle> valetVehicles = new ArrayList<Vehicle>();
	/**
	 * Contractors and guests share the Visitor type but live in separate lists, each filled only
	 * by its own setter.
	 */
	private Collection<Visitor> contractors = new ArrayList<Visitor>();
	private Collection<Visitor> guests = new ArrayList<Visitor>();

	/**
	 * Clearing before copying means an empty array leaves the list empty. A null array makes
	 * Arrays.asList throw after the old contents are already gone. Null elements are kept as
	 * given.
	 */
	public void setCalendarTypes(CalendarType[] calendars) {
		this.calendars.clear();
		this.calendars.addAll(Arrays.asList(calendars));
	}

	/**
	 * toArray with a zero-length template allocates an array sized to the list; for example, three
	 * stored types give a three-element array that callers may change freely.
	 */
	public CalendarType[] getCalendarTypes() {
		return calendars.toArray(new CalendarType[0]);
	}

	public void setCameras(WebCamera[] cameras) {
		this.cameras.clear();
		this.cameras.addAll(Arrays.asList(cameras));
	}

	public WebCamera[] getCameras() {
		return cameras.toArray(new WebCamera[0]);
	}

	public void setNews(GeneralNews[] news) {
		this.news.clear();
		this.news.addAll(Arrays.asList(news));
	}
	
	public GeneralNews[] getNews() {
		return news.toArray(new GeneralNews[0]);
	}

	public void setValetServices(ValetService[] valetServices) {
		this.valetServices.clear();
		this.valetServices.addAll(Arrays.asList(valetServices));
	}
	
	public ValetService[] getValetServices() {
		return valetServices.toArray(new ValetService[0]);
	}

	public void setValetVehicles(Vehicle[] valetVehicles) {
		this.valetVehicles.clear();
		this.valetVehicles.addAll(Arrays.asList(valetVehicles));
	}
	
	public Vehicle[] getValetVehicles() {
		return valetVehicles.toArray(new Vehicle[0]);
	}

	public void setVisitorContractors(Visitor[] contractors) {
		this.contractors.clear();
		this.contractors.addAll(Arrays.asList(contractors));
	}
	
	public Visitor[] getVisitorContractors() {
		return contractors.toArray(new Visitor[0]);
	}

	public void setVisitorGuests(Visitor[] guests) {
		this.guests.clear();
		this.guests.addAll(Arrays.asList(guests));
	}
	
	public Visitor[] getVisitorGuests() {
		return guests.toArray(new Visitor[0]);
	}
}
