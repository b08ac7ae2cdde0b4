package com.galbenix.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class GeneralNewsDateComparator implements Comparator<GeneralNews> {

	private final Date fallbackDate = new Date();

	/**
	 * Ascending by date in M/d/yyyy form; a missing or unparseable date counts as the time the
	 * comparator was created, so it sorts after past dates.
	 */
	@Override
	public int compare(GeneralNews news1, GeneralNews news2) {
		Date date1 = parseDate(news1.getDate());
		Date date2 = parseDate(news2.getDate());
		return (date1.compareTo(date2));
	}

	private Date parseDate(String dateStr) {
		SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy");
		Date date = null;
		if (dateStr != null) {
			try {
				date = format.parse(dateStr);
			} catch (ParseException e) {
			}
		}

		// Missing or unparseable dates fall back to the comparator's creation time
		if (date == null) {
			date = fallbackDate;
		}

		return date;
	}
}
