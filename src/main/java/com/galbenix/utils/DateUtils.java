package com.galbenix.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for the screens, in the device's date and time format.
 */
public class DateUtils {

	/**
	 * Forms in which the server and the content databases send dates, tried in this order.
	 */
	private static final String[] DATE_TIME_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss",
			"yyyy/MM/dd h:mm:ss a", "MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy HH:mm:ss", "M/d/yyyy h:mm a",
			"yyyy-MM-dd HH:mm" };

	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd", "dd MMM yyyy", "MM/dd/yyyy", "M/d/yyyy",
			"yyyyMMdd" };

	public static Date addDays(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/**
	 * The header of a calendar day, for example "Monday, March 3, 2014".
	 */
	public static String geCalendarEventDetailHeader(Context context, long millis) {
		return DateFormat.format("EEEE, MMMM d, yyyy", millis).toString();
	}

	/**
	 * The header of a calendar month, for example "March 2014".
	 */
	public static String geCalendarMonthHeader(Context context, long millis) {
		return DateFormat.format("MMMM yyyy", millis).toString();
	}

	public static String getdateTimeViewForVisitors(Context context, String date) {
		return getdateTimeViewTextGeneric(context, date);
	}

	/**
	 * Date and time of a server date text; a text in no known form is shown as it is.
	 */
	public static String getdateTimeViewTextGeneric(Context context, String date) {
		Date parsed = parse(date, DATE_TIME_PATTERNS);
		if (parsed == null) {
			parsed = parse(date, DATE_PATTERNS);
			return parsed == null ? date : DateFormat.getDateFormat(context).format(parsed);
		}
		return getdateTimeViewTextGenericFormillis(context, parsed.getTime());
	}

	public static String getdateTimeViewTextGenericFormillis(Context context, long millis) {
		Date date = new Date(millis);
		return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
	}

	/**
	 * Date of a date text; a text in no known form is shown as it is.
	 */
	public static String getdateViewTextGeneric(Context context, String date) {
		Date parsed = parse(date, DATE_PATTERNS);
		if (parsed == null) {
			parsed = parse(date, DATE_TIME_PATTERNS);
		}
		return parsed == null ? date : DateFormat.getDateFormat(context).format(parsed);
	}

	private static Date parse(String text, String[] patterns) {
		if (text == null) {
			return null;
		}
		for (String pattern : patterns) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			try {
				return format.parse(text.trim());
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}
}
