/*
 * Fills a DateSlotList from one day's slot XML. An available_slots element sets the list's
 * availability, reason and slot length and fixes the day. Each following slot element becomes a
 * DateSlot whose timestamp is that day combined with the slot's hour and minute. The day must be
 * parsed before any slot is read, so slots only count after their available_slots element.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.amenityservice.DateSlot;
import com.galbenix.model.amenityservice.DateSlotList;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse the time slots for the given day of an amenity service.
 * 
 */
public class AmenityDateSlotsXmlHandler extends DefaultHandler {

	private Calendar date;
	private Calendar time;
	private DateSlotList obj;
	/**
	 * The day is given as year, month and day digits; parsing gives midnight of that day in the
	 * default time zone.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	DateFormat timeFormat = new SimpleDateFormat("HHmm");

	public AmenityDateSlotsXmlHandler(DateSlotList modelObj) {
		obj = modelObj;
		date = Calendar.getInstance();
		time = Calendar.getInstance();
	}

	@Override
	public void startElement(String uri, String name, String qName,
			Attributes attrs) {
		if (name.equalsIgnoreCase("available_slots")) {
			obj.setAvailable(attrs.getValue("available").equals("1"));
			obj.setAvailableReason(attrs.getValue("available_reason"));
			try {
				date.setTime(dateFormat.parse(attrs.getValue("date")));
			} catch (ParseException e) {
				// A null day makes every later slot element be ignored, since the slot branch
				// requires a day.
				date = null;
			}
			obj.setSlotLength(Integer.valueOf(attrs.getValue("slot_length")));
		} else if (name.equalsIgnoreCase("slot") && date != null) {
			DateSlot slot = new DateSlot();
			slot.setAvailable(attrs.getValue("available").equals("1"));
			slot.setIndex(Integer.valueOf(attrs.getValue("index")));
			slot.setMine(attrs.getValue("mine").equals("1"));
			try {
				// The same Calendar is reused for every slot. For a time of 0930 the hour becomes
				// 9 and the minute 30 on the parsed day, and seconds stay zero from the midnight
				// parse. A bad time skips only that slot and leaves the day untouched.
				time.setTime(timeFormat.parse(attrs.getValue("time")));
				date.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
				date.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
				slot.setDate(date.getTimeInMillis());
			} catch (ParseException e) {
				return;
			}
			obj.add(slot);
		}
	}
}
