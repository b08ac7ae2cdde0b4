/*
 * Queries a calendar database and returns open cursors over event rows, either all of them or only
 * those on one given day. The class supplies its database name through getDatabaseName and runs
 * every query through the inherited getOpenDB. Returned cursors are not closed here, so callers
 * own them. getGenericCalendarEvents runs two queries in order: it resolves a calendar name to a
 * UUID in Calendars and closes that lookup cursor, then reads CalendarEvents, filtered by that
 * UUID when one was found.
 */
package com.galbenix.webservice.calendarsdb;

import android.database.Cursor;

import com.galbenix.webservice.DatabaseHelper;

import java.util.Calendar;

public class CalendarsDatabaseHelper extends DatabaseHelper {

	@Override
	public String getDatabaseName() {
		return "CalendarsDB";
	}

	public Cursor getCommunityCalendarEvents(Calendar date) {

		Cursor calendarEventsCursor = null;

		if (date == null) {

			calendarEventsCursor = getOpenDB().query("ComunityCalendarEvents", null, null, null, null,
					null, null, null);

		} else {

			// %tF renders the day as yyyy-MM-dd, so the bounds are that day at 00:00:00 and
			// 24:00:00, and BETWEEN includes both ends.
			calendarEventsCursor = getOpenDB().query(
					"ComunityCalendarEvents",
					null,
					"Date BETWEEN ? AND ? ",
					new String[] { String.format("%tF 00:00:00", date), String.format("%tF 24:00:00", date) }, null, null, null);

		}

		return calendarEventsCursor;
	}

	public Cursor getPersonalCalendarEvents(Calendar date) {

		Cursor calendarEventsCursor = null;

		if (date == null) {

			calendarEventsCursor = getOpenDB().query("PersonalCalendarEvents", null, null, null, null,
					null, null, null);

		} else {

			calendarEventsCursor = getOpenDB().query(
					"PersonalCalendarEvents",
					null,
					"Date BETWEEN ? AND ? ",
					new String[] { String.format("%tF 00:00:00", date), String.format("%tF 24:00:00", date) }, null, null, null);

		}

		return calendarEventsCursor;
	}

	public Cursor getGenericCalendarEvents(String calendarName, Calendar date) {

		Cursor calendarEventsCursor = null;

		// Stays empty when no name is given, no row matches or the lookup throws; an empty value
		// drops the calendar filter from the event query.
		String calendarUUID = "";

		// Look up the UUID of the named calendar
		if (calendarName != null) {
			Cursor results = getOpenDB().query("Calendars", null,
					"Name=?", new String[] { calendarName }, null, null, null, null);

			try {
				if (results != null) {

					// Only the first row is read, so duplicate names resolve to whichever matching
					// row the query yields first.
					if (results.moveToFirst()) {
						calendarUUID = results.getString(results.getColumnIndexOrThrow("UUID"));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (results != null) {
					results.close();
				}
			}
		}

		if (date == null) {

			if (calendarUUID != "") {

				String queryCalendar = "CalendarUUID=?";

				calendarEventsCursor = getOpenDB().query("CalendarEvents", null,

				queryCalendar, new String[] { calendarUUID }, null, null, null, null);

			} else {

				calendarEventsCursor = getOpenDB().query("CalendarEvents", null, null,
						null, null, null, null, null);
			}
		} else {

			if (calendarUUID != "") {

				String queryCalendar = "CalendarUUID=? AND ";

				calendarEventsCursor = getOpenDB().query(
						"CalendarEvents",
						null,
						queryCalendar + "EventDate BETWEEN ? AND ? ",
						new String[] { calendarUUID, String.format("%tF 00:00:00", date), String.format("%tF 24:00:00", date) },
						null, null, null);

			} else {
				calendarEventsCursor = getOpenDB().query(
						"CalendarEvents",
						null,
						"EventDate BETWEEN ? AND ? ",
						new String[] { String.format("%tF 00:00:00", date), String.format("%tF 24:00:00", date) }, null, null,
						null);
			}
		}

		return calendarEventsCursor;
	}
}
