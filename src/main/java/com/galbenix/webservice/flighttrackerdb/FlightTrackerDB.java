/*
 * Reads and writes flight data held in three SQLite files that mStorage hands out by filename.
 * Flights, airlines and airports come from the tracker file, position points come from the
 * map-points file, and saved alerts are inserted, read, updated and deleted in tblflight_alerts of
 * the alert file. Each public method asks mStorage for a handle, runs one query or write, maps
 * rows onto model objects and closes the cursor and the handle in finally, so no database stays
 * open between calls. Failures are printed or swallowed and come back as null, false or -1. The
 * save, read and update alert methods share one layout for the minutes and parking-alert int
 * arrays.
 */
package com.galbenix.webservice.flighttrackerdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.model.flighttracker.Airline;
import com.galbenix.model.flighttracker.Airport;
import com.galbenix.model.flighttracker.Flight;
import com.galbenix.model.flighttracker.FlightPosition;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FlightTrackerDB
{
	/**
	 * Names the three storage files; every method passes one of these filenames to
	 * mStorage.getDatabase to pick which database it works on.
	 */
	public static enum DBType
	{
		FLIGHT_ALERT_DATA("FlightAlertData.sqlite"),
		FLIGHT_TRACKER_DATA("FlightTrackerData.sqlite"),
		FLIGHT_MAP_POINTS("FlightMapPoints.sqlite");
		
		public final String filename;
		
		private DBType(String filename)
		{
			this.filename = filename;
		}
	};
	/**
	 * Built once in the constructor and the only source of database handles. Each method closes
	 * the handle it receives before returning, so the next call asks for the file again.
	 */
	private final GalbenixStorageImpl mStorage;
	private Context mContext;

	public FlightTrackerDB(Context context)
	{
		mContext = context;
		mStorage = new GalbenixStorageImpl(context);
	}

	/**
	 * Maps every row of the Flights table to a Flight, in the order the cursor returns them. The
	 * result is an empty list for an empty table. It is null when the database is missing or not
	 * open, or when any step throws, for example a missing column.
	 */
	public List<Flight> getFlights()
	{
		List<Flight> flights = null;
		SQLiteDatabase mDatabase = mStorage.getDatabase(DBType.FLIGHT_TRACKER_DATA.filename);
		if (mDatabase != null && mDatabase.isOpen())
		{
			Cursor cursor = null;
			try
			{
				Flight flight = null;
				flights = new ArrayList<Flight>();
				cursor = mDatabase.query(
						"Flights",
						null,
						null,
						null,
						null,
						null,
						null,
						null);
				// All column indexes are resolved once, before the loop. getColumnIndexOrThrow
				// throws IllegalArgumentException when a column is absent, which the catch below
				// turns into a null result.
				int flightNumberColumnIndex = cursor.getColumnIndexOrThrow("FlightNumber");
				int typeColumnIndex = cursor.getColumnIndexOrThrow("Type");
				int statusColumnIndex = cursor.getColumnIndexOrThrow("Status");
				int airlineIDColumnIndex = cursor.getColumnIndexOrThrow("AirlineID");
				int airportCodeColumnIndex = cursor.getColumnIndexOrThrow("AirportCode");
				int dateColumnIndex = cursor.getColumnIndexOrThrow("Date");
				int scheduledColumnIndex = cursor.getColumnIndexOrThrow("Scheduled");
				int estimatedColumnIndex = cursor.getColumnIndexOrThrow("Estimated");
				int terminalColumnIndex = cursor.getColumnIndexOrThrow("Terminal");
				int gateColumnIndex = cursor.getColumnIndexOrThrow("Gate");
				int claimColumnIndex = cursor.getColumnIndexOrThrow("Claim");
				while (cursor.moveToNext())
				{
					flight = new Flight();
					flight.setFlightNumber(cursor.getString(flightNumberColumnIndex));
					// Type is the only column read as an int; every other Flight field is copied
					// as a string.
					flight.setType(cursor.getInt(typeColumnIndex));
					flight.setStatus(cursor.getString(statusColumnIndex));
					flight.setAirlineID(cursor.getString(airlineIDColumnIndex));
					flight.setAirportCode(cursor.getString(airportCodeColumnIndex));
					flight.setDate(cursor.getString(dateColumnIndex));
					flight.setScheduled(cursor.getString(scheduledColumnIndex));
					flight.setEstimated(cursor.getString(estimatedColumnIndex));
					flight.setTerminal(cursor.getString(terminalColumnIndex));
					flight.setGate(cursor.getString(gateColumnIndex));
					flight.setClaim(cursor.getString(claimColumnIndex));
					flights.add(flight);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Returning from inside catch still runs the finally block, so the cursor and the
				// database are closed on the error path too.
				return null;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				// Closing the database here is why each method must fetch its own handle from
				// mStorage rather than share one.
				if (mDatabase != null && mDatabase.isOpen())
				{
					mDatabase.close();
				}
			}
		}
		return flights;
	}

	/**
	 * Returns the FlightNumber of every Flights row whose Type equals type, parsed as an int.
	 * Because type is an int, the concatenated selection can only hold a number, for example type
	 * 1 gives "Type=1". A stored value of "123" becomes 123. A single non-numeric value such as
	 * "AB12" makes parseInt throw, and the whole result becomes null instead of that row being
	 * skipped.
	 */
	public List<Integer> getFlightNumbers(int type)
	{
		List<Integer> flightNumbers = null;
		SQLiteDatabase mDatabase = mStorage.getDatabase(DBType.FLIGHT_TRACKER_DATA.filename);
		if (mDatabase != null && mDatabase.isOpen())
		{
			Cursor cursor = null;
			try
			{
				String selection = "Type=" + type;
				cursor = mDatabase.query(
						"Flights",
						new String[]
						{
							"FlightNumber"
						},
						selection,
						null,
						null,
						null,
						null,
						null);
				int flightNumberColumnIndex = cursor.getColumnIndexOrThrow("FlightNumber");
				flightNumbers = new ArrayList<Integer>();
				while (cursor.moveToNext())
				{
					flightNumbers.add(Integer.parseInt(cursor.getString(flightNumberColumnIndex)));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				if (mDatabase != null && mDatabase.isOpen())
				{
					mDatabase.close();
				}
			}
		}
		return flightNumbers;
	}

	/**
	 * Collects the Name column of every Airlines row in cursor order, keeping duplicates. The
	 * result is null if the database is unavailable or the query fails.
	 */
	public List<String> getAirlineNames()
	{
		List<String> airlines = null;
		SQLiteDatabase mDatabase = mStorage.getDatabase(DBType.FLIGHT_TRACKER_DATA.filename);
		if (mDatabase != null && mDatabase.isOpen())
		{
			Cursor cursor = null;
			try
			{
				airlines = new ArrayList<String>();
				cursor = mDatabase.query(
						"Airlines",
						new String[]
						{
							"Name"
						},
						null,
						null,
						null,
						null,
						null,
						null);
				int airlineNameColumnIndex = cursor.getColumnIndexOrThrow("Name");
				while (cursor.moveToNext())
				{
					airlines.add(cursor.getString(airlineNameColumnIndex));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				if (mDatabase != null && mDatabase.isOpen())
				{
					mDatabase.close();
				}
			}
		}
		return airlines;
	}

	/**
	 * Collects the City column of every Airports row; the index variable below holds the City
	 * column despite its name. Duplicates are kept, and the result is null when the database is
	 * unavailable or the query fails.
	 */
	public List<String> getAirportCities()
	{
		List<String> airports = null;
		SQLiteDatabase mDatabase = mStorage.getDatabase(DBType.FLIGHT_TRACKER_DATA.filename);
		if (mDatabase != null && mDatabase.isOpen())
		{
			Cursor cursor = null;
			try
			{
				airports = new ArrayList<String>();
				cursor = mDatabase.query(
						"Airports",
						new String[]
						{
							"City"
						},
						null,
						null,
						null,
						null,
						null,
						null);
				int airportCodeColumnIndex = cursor.getColumnIndexOrThrow("City");
				while (cursor.moveToNext())
				{
					airports.add(cursor.getString(airportCodeColumnIndex));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				if (mDatabase != null && mDatabase.isOpen())
				{
					mDatabase.close();
				}
			}
		}
		return airports;
	}

	/**
	 * Looks up one airline by ID when isID is true, otherwise by Name, using LIKE with the
	 * argument bound rather than concatenated, so % and _ in it act as wildcards. With no match,
	 * the result is an Airline on which no setter was called. It is null only when the database is
	 * unavailable or an exception occurs.
	 */
	public Airline getAirLine(String airLine, boolean isID)
	{
		Airline AL = null;
		SQLiteDatabase mDatabase = mStorage.getDatabase(DBType.FLIGHT_TRACKER_DATA.filename);
		if (mDatabase != null && mDatabase.isOpen())
		{
			Cursor cursor = null;
			try
			{
				// Created before the query, which is why a lookup that matches nothing returns an
				// empty object instead of null.
				AL = new Airline();
				if (isID)
					cursor = mDatabase.query(
							"Airlines",
							null,
							"ID LIKE ?",
							new String[]
							{
								airLine
							},
							null,
							null,
							null,
							null);
				else
					cursor = mDatabase.query(
							"Airlines",
							null,
							"Name LIKE ?",
							new String[]
							{
								airLine
							},
							null,
							null,
							null,
							null);
				int airlineNameColumnIndex = cursor.getColumnIndexOrThrow("Name");
				int airLineId = cursor.getColumnIndexOrThrow("ID");
				int airLineLogoURL = cursor.getColumnIndexOrThrow("LogoURL");
				int airLineSquareLogo = cursor.getColumnIndexOrThrow("SquareLogoURL");
				// The loop overwrites the same object on each row, so when several rows match, for
				// example a pattern "A%", the values of the last row returned win.
				while (cursor.moveToNext())
				{
					AL.setId(cursor.getString(airLineId));
					AL.setName(cursor.getString(airlineNameColumnIndex));
					AL.setLogoURL(cursor.getString(airLineLogoURL));
					AL.setSquareLogoURL(cursor.getString(airLineSquareLogo));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				if (mDatabase != null && mDatabase.isOpen())
				{
					mDatabase.close();
				}
			}
		}
		return AL;
	}

	/**
	 * Builds a table of every airline keyed by its ID, where a later row with the same ID replaces
	 * the earlier one. Hashtable rejects null keys and values, so a row with a NULL ID throws
	 * NullPointerException, and the whole result becomes null.
	 */
	public Hashtable<String, Airline> getAirLines()
	{
		Hashtable<String, Airline> airlines = null;
		SQLiteDatabase mDatabase = mStorage.getDatabase(DBType.FLIGHT_TRACKER_DATA.filename);
		if (mDatabase != null && mDatabase.isOpen())
		{
			Cursor cursor = null;
			try
			{
				airlines = new Hashtable<String, Airline>();
				cursor = mDatabase.query(
						"Airlines",
						null,
						null,
						null,
						null,
						null,
						null,
						null);
				int airlineNameColumnIndex = cursor.getColumnIndexOrThrow("Name");
				int airLineId = cursor.getColumnIndexOrThrow("ID");
				int airLineLogoURL = cursor.getColumnIndexOrThrow("LogoURL");
				int airLineSquareLogo = cursor.getColumnIndexOrThrow("SquareLogoURL");
				while (cursor.moveToNext())
				{
					Airline AL = new Airline();
					AL.setId(cursor.getString(airLineId));
					AL.setName(cursor.getString(airlineNameColumnIndex));
					AL.setLogoURL(cursor.getString(airLineLogoURL));
					AL.setSquareLogoURL(cursor.getString(airLineSquareLogo));
					airlines.put(cursor.getString(airLineId), AL);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				if (mDatabase != null && mDatabase.isOpen())
				{
					mDatabase.close();
				}
			}
		}
		return airlines;
	}

	/**
	 * Same lookup scheme as getAirLine, using Code when isCode is true and City otherwise. A LIKE
	 * match across several rows keeps the last row. No match yields an Airport with no fields set.
	 */
	public Airport getAirPort(String airport, boolean isCode)
	{
		Airport air = null;
		SQLiteDatabase mDatabase = mStorage.getDatabase(DBType.FLIGHT_TRACKER_DATA.filename);
		if (mDatabase != null && mDatabase.isOpen())
		{
			Cursor cursor = null;
			try
			{
				air = new Airport();
				if (isCode)
					cursor = mDatabase.query(
							"Airports",
							null,
							"Code LIKE ?",
							new String[]
							{
								airport
							},
							null,
							null,
							null,
							null);
				else
					cursor = mDatabase.query(
							"Airports",
							null,
							"City LIKE ?",
							new String[]
							{
								airport
							},
							null,
							null,
							null,
							null);
				int airportCode = cursor.getColumnIndexOrThrow("Code");
				int airportCity = cursor.getColumnIndexOrThrow("City");
				while (cursor.moveToNext())
				{
					air.setCode(cursor.getString(airportCode));
					air.setCity(cursor.getString(airportCity));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				if (mDatabase != null && mDatabase.isOpen())
				{
					mDatabase.close();
				}
			}
		}
		return air;
	}

	/**
	 * Builds a table of every airport keyed by Code; duplicate codes keep the last row. A NULL
	 * code throws inside Hashtable.put, and the method then returns null.
	 */
	public Hashtable<String, Airport> getAirPorts()
	{
		Hashtable<String, Airport> airports = null;
		SQLiteDatabase mDatabase = mStorage.getDatabase(DBType.FLIGHT_TRACKER_DATA.filename);
		if (mDatabase != null && mDatabase.isOpen())
		{
			Cursor cursor = null;
			try
			{
				airports = new Hashtable<String, Airport>();
				cursor = mDatabase.query(
						"Airports",
						null,
						null,
						null,
						null,
						null,
						null,
						null);
				int airportCode = cursor.getColumnIndexOrThrow("Code");
				int airportCity = cursor.getColumnIndexOrThrow("City");
				while (cursor.moveToNext())
				{
					Airport air = new Airport();
					air.setCode(cursor.getString(airportCode));
					air.setCity(cursor.getString(airportCity));
					airports.put(cursor.getString(airportCode), air);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				if (mDatabase != null && mDatabase.isOpen())
				{
					mDatabase.close();
				}
			}
		}
		return airports;
	}

	/**
	 * Returns full Flight rows of the given type, narrowed by any non-empty filter argument. For
	 * example, type 0, flightName "12%", airline "" and airport "JFK" build "Type=0 AND
	 * FlightNumber LIKE ? AND AirportCode LIKE ?" with arguments ["12%", "JFK"]. Unlike the other
	 * readers, an exception sets the result to null and falls through to the shared return.
	 */
	public List<Flight> getAirportsListForSearch(String flightName, String airline, String airport, int type)
	{

		List<Flight> flights = null;
		SQLiteDatabase mDatabase = mStorage.getDatabase(DBType.FLIGHT_TRACKER_DATA.filename);
		if (mDatabase != null && mDatabase.isOpen())
		{
			Cursor cursor = null;
			try
			{
				Flight flight = null;
				flights = new ArrayList<Flight>();
				String selectionString = "Type=" + type;
				// values for the LIKE placeholders, in the order they are appended
				List<String> selectionArgs = new ArrayList<String>();
				// A null or empty argument adds no condition, so passing all three empty returns
				// every flight of that type.
				if (flightName != null && !flightName.equalsIgnoreCase(""))
				{
					selectionString = selectionString + " AND FlightNumber LIKE ?";
					selectionArgs.add(flightName);
				}
				if (airline != null && !airline.equalsIgnoreCase(""))
				{
					selectionString = selectionString + " AND AirlineID LIKE ?";
					selectionArgs.add(airline);
				}
				if (airport != null && !airport.equalsIgnoreCase(""))
				{
					selectionString = selectionString + " AND AirportCode LIKE ?";
					selectionArgs.add(airport);
				}
				// With no filters the argument array is empty, matching the selection, which then
				// has no placeholders.
				cursor = mDatabase.query(
						"Flights",
						null,
						selectionString,
						selectionArgs.toArray(new String[selectionArgs.size()]),
						null,
						null,
						null,
						null);
				int flightNumberColumnIndex = cursor.getColumnIndexOrThrow("FlightNumber");
				int typeColumnIndex = cursor.getColumnIndexOrThrow("Type");
				int statusColumnIndex = cursor.getColumnIndexOrThrow("Status");
				int airlineIDColumnIndex = cursor.getColumnIndexOrThrow("AirlineID");
				int airportCodeColumnIndex = cursor.getColumnIndexOrThrow("AirportCode");
				int dateColumnIndex = cursor.getColumnIndexOrThrow("Date");
				int scheduledColumnIndex = cursor.getColumnIndexOrThrow("Scheduled");
				int estimatedColumnIndex = cursor.getColumnIndexOrThrow("Estimated");
				int terminalColumnIndex = cursor.getColumnIndexOrThrow("Terminal");
				int gateColumnIndex = cursor.getColumnIndexOrThrow("Gate");
				int claimColumnIndex = cursor.getColumnIndexOrThrow("Claim");
				while (cursor.moveToNext())
				{
					flight = new Flight();
					flight.setFlightNumber(cursor.getString(flightNumberColumnIndex));
					flight.setType(cursor.getInt(typeColumnIndex));
					flight.setStatus(cursor.getString(statusColumnIndex));
					flight.setAirlineID(cursor.getString(airlineIDColumnIndex));
					flight.setAirportCode(cursor.getString(airportCodeColumnIndex));
					flight.setDate(cursor.getString(dateColumnIndex));
					flight.setScheduled(cursor.getString(scheduledColumnIndex));
					flight.setEstimated(cursor.getString(estimatedColumnIndex));
					flight.setTerminal(cursor.getString(terminalColumnIndex));
					flight.setGate(cursor.getString(gateColumnIndex));
					flight.setClaim(cursor.getString(claimColumnIndex));
					flights.add(flight);
				}
				cursor.close();
				// Logs the number of rows read under the class tag.
				Log.d("FlightTrackerDB", "flights lenght" + flights.size());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Reached on any failure, including a missing column, so callers get null rather
				// than a partial list.
				flights = null;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				if (mDatabase != null && mDatabase.isOpen())
				{
					mDatabase.close();
				}
			}
		}
		return flights;
	}

	/**
	 * Reads the position points stored in the map-points file for one flight ID and type. The ID
	 * is bound as an argument and the int type is concatenated into the selection. No ORDER BY is
	 * given, so points come back in SQLite's default row order. The result is an empty list when
	 * nothing matches and null on failure.
	 */
	public List<FlightPosition> getMapPointsForFlightByType(String flightID, int type)
	{

		List<FlightPosition> positions = null;
		SQLiteDatabase mDatabase = mStorage.getDatabase(DBType.FLIGHT_MAP_POINTS.filename);
		if (mDatabase != null && mDatabase.isOpen())
		{
			Cursor cursor = null;
			try
			{
				positions = new ArrayList<FlightPosition>();
				cursor = mDatabase.query(
						"FlightPosition",
						null,
						"ID = ? AND Type = " + type,
						new String[]
						{
							flightID
						},
						null,
						null,
						null,
						null);
				int flightIDColumnIndex = cursor.getColumnIndexOrThrow("ID");
				int typeColumnIndex = cursor.getColumnIndexOrThrow("Type");
				// Longitude and latitude are read as doubles; altitude and speed are read as ints.
				int longitudeColumnIndex = cursor.getColumnIndexOrThrow("Longitude");
				int latitudeColumnIndex = cursor.getColumnIndexOrThrow("Latitude");
				int altitudeColumnIndex = cursor.getColumnIndexOrThrow("Altitude");
				int speedColumnIndex = cursor.getColumnIndexOrThrow("Speed");
				while (cursor.moveToNext())
				{
					FlightPosition position = new FlightPosition();
					position.setId(cursor.getString(flightIDColumnIndex));
					position.setType(cursor.getInt(typeColumnIndex));
					position.setLongitude(cursor.getDouble(longitudeColumnIndex));
					// Logs both coordinates for every row read.
					Log.d("setLongitude", "" + cursor.getDouble(longitudeColumnIndex));
					Log.d("setLatitude", "" + cursor.getDouble(latitudeColumnIndex));
					position.setLatitude(cursor.getDouble(latitudeColumnIndex));
					position.setAltitude(cursor.getInt(altitudeColumnIndex));
					position.setSpeed(cursor.getInt(speedColumnIndex));
					positions.add(position);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				if (mDatabase != null && mDatabase.isOpen())
				{
					mDatabase.close();
				}
			}
		}
		return positions;
	}

	/**
	 * Inserts one alert row and returns the rowid from insert. The result is -1 when the database
	 * is unavailable, when insert reports an error, or when anything throws. minutes needs at
	 * least 10 entries: even indexes hold the 30, 60, 120, 180 and 240 minute settings and the
	 * next odd index holds the matching Sent value. parkingAlert needs at least 5 entries in the
	 * same minute order. No check is made for an existing row with the same FlightNumber;
	 * containsFlightAlert answers that.
	 */
	public long saveFlightAlert(Flight flight, int[] minutes, String alertUUID, int[] parkingAlert)
	{
		long flightAlertID = -1;
		SQLiteDatabase mDatabase = mStorage.getDatabase(DBType.FLIGHT_ALERT_DATA.filename);
		if (mDatabase != null && mDatabase.isOpen())
		{
			try
			{
				ContentValues cv = new ContentValues();
				cv.put("AirlineID", flight.getAirlineID());
				cv.put("AirportCode", flight.getAirportCode());
				// Example of the layout: minutes[4] goes to AlertMinutes120 and minutes[5] to
				// AlertMinutes120Sent. A shorter array throws here, and nothing is inserted.
				cv.put("AlertMinutes30", minutes[0]);
				cv.put("AlertMinutes30Sent", minutes[1]);
				cv.put("AlertMinutes60", minutes[2]);
				cv.put("AlertMinutes60Sent", minutes[3]);
				cv.put("AlertMinutes120", minutes[4]);
				cv.put("AlertMinutes120Sent", minutes[5]);
				cv.put("AlertMinutes180", minutes[6]);
				cv.put("AlertMinutes180Sent", minutes[7]);
				cv.put("AlertMinutes240", minutes[8]);
				cv.put("AlertMinutes240Sent", minutes[9]);
				cv.put("AlertUUID", alertUUID);
				cv.put("Claim", flight.getClaim());
				cv.put("Date", flight.getDate());
				cv.put("Estimated", flight.getEstimated());
				cv.put("FlightNumber", flight.getFlightNumber());
				cv.put("Gate", flight.getGate());
				cv.put("Scheduled", flight.getScheduled());
				cv.put("Status", flight.getStatus());
				cv.put("Terminal", flight.getTerminal());
				cv.put("Type", flight.getType());
				//Parking Alert Values
				cv.put("SendParkingAlert30", parkingAlert[0]);
				cv.put("SendParkingAlert60", parkingAlert[1]);
				cv.put("SendParkingAlert120", parkingAlert[2]);
				cv.put("SendParkingAlert180", parkingAlert[3]);
				cv.put("SendParkingAlert240", parkingAlert[4]);
				flightAlertID = mDatabase.insert("tblflight_alerts", null, cv);
			}
			catch (Exception ex)
			{
				// Errors are returned as -1 without being printed, and finally still closes the
				// database.
				return flightAlertID;
			}
			finally
			{
				if (mDatabase != null && mDatabase.isOpen())
					mDatabase.close();
			}
		}
		return flightAlertID;
	}

	/**
	 * Reports whether tblflight_alerts holds at least one row whose FlightNumber equals the
	 * argument exactly, since it uses = rather than LIKE. Null or empty input returns false before
	 * any database is opened, and a query failure also yields false.
	 */
	public boolean containsFlightAlert(String flightNumber)
	{
		if (TextUtils.isEmpty(flightNumber))
		{
			return false;
		}
		boolean containsFlightAlert = false;
		SQLiteDatabase mDatabase = mStorage.getDatabase(DBType.FLIGHT_ALERT_DATA.filename);
		if (mDatabase != null && mDatabase.isOpen())
		{
			Cursor c = null;
			try
			{
				String query = "Select 1 from tblflight_alerts where FlightNumber=? ";
				c = mDatabase.rawQuery(query, new String[]
				{
					flightNumber
				});
				// getCount runs the query; any positive count means an alert exists.
				if (c.getCount() > 0)
				{
					containsFlightAlert = true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (c != null && !c.isClosed())
					c.close();

				if (mDatabase != null && mDatabase.isOpen())
					mDatabase.close();
			}
		}
		return containsFlightAlert;
	}

	/**
	 * Deletes every alert row whose FlightNumber equals the argument and returns how many rows
	 * were removed, which is 0 when none matched. The result is -1 for null or empty input, an
	 * unavailable database, or an exception.
	 */
	public int deleteFlightAlert(String flightNumber)
	{
		if (flightNumber == null || flightNumber.equalsIgnoreCase(""))
			return -1;

		int deleteFlight = -1;
		SQLiteDatabase mDatabase = mStorage.getDatabase(DBType.FLIGHT_ALERT_DATA.filename);
		if (mDatabase != null && mDatabase.isOpen())
		{
			try
			{
				String columnName = "FlightNumber";
				String whereClause = columnName + "=?";
				deleteFlight = mDatabase.delete(
						"tblflight_alerts",
						whereClause,
						new String[]
						{
							flightNumber
						});
			}
			catch (Exception e)
			{
				return deleteFlight;
			}
			finally
			{
				if (mDatabase != null && mDatabase.isOpen())
					mDatabase.close();
			}
		}
		return deleteFlight;
	}

	/**
	 * Reads every saved alert into an AlertFlight that carries a Flight, the 10-entry minutes
	 * array, the 5-entry parking array and the alert UUID. The arrays are filled in the same order
	 * saveFlightAlert writes them, so values keep their positions across a save and read. The
	 * result is null on failure or when the database is unavailable.
	 */
	public List<com.galbenix.model.flighttracker.AlertFlight> getSavedFlightsAlerts()
	{
		List<com.galbenix.model.flighttracker.AlertFlight> flightsAlerts = null;
		SQLiteDatabase mDatabase = mStorage.getDatabase(DBType.FLIGHT_ALERT_DATA.filename);
		if (mDatabase != null && mDatabase.isOpen())
		{
			Cursor cursor = null;
			try
			{
				Flight flight = null;
				flightsAlerts = new ArrayList<com.galbenix.model.flighttracker.AlertFlight>();
				cursor = mDatabase.query(
						"tblflight_alerts",
						null,
						null,
						null,
						null,
						null,
						null,
						null);
				// Every index is resolved before the loop; a table missing any of these columns
				// makes the whole read fail and return null.
				int flightNumberColumnIndex = cursor.getColumnIndexOrThrow("FlightNumber");
				int typeColumnIndex = cursor.getColumnIndexOrThrow("Type");
				int statusColumnIndex = cursor.getColumnIndexOrThrow("Status");
				int airlineIDColumnIndex = cursor.getColumnIndexOrThrow("AirlineID");
				int airportCodeColumnIndex = cursor.getColumnIndexOrThrow("AirportCode");
				int dateColumnIndex = cursor.getColumnIndexOrThrow("Date");
				int scheduledColumnIndex = cursor.getColumnIndexOrThrow("Scheduled");
				int estimatedColumnIndex = cursor.getColumnIndexOrThrow("Estimated");
				int terminalColumnIndex = cursor.getColumnIndexOrThrow("Terminal");
				int gateColumnIndex = cursor.getColumnIndexOrThrow("Gate");
				int claimColumnIndex = cursor.getColumnIndexOrThrow("Claim");
				int alertMin30ColumnIndex = cursor.getColumnIndexOrThrow("AlertMinutes30");
				int alertMin30SentColumnIndex = cursor.getColumnIndexOrThrow("AlertMinutes30Sent");
				int alertMin60ColumnIndex = cursor.getColumnIndexOrThrow("AlertMinutes60");
				int alertMin60SentColumnIndex = cursor.getColumnIndexOrThrow("AlertMinutes60Sent");
				int alertMin120ColumnIndex = cursor.getColumnIndexOrThrow("AlertMinutes120");
				int alertMin120SentColumnIndex = cursor.getColumnIndexOrThrow("AlertMinutes120Sent");
				int alertMin180ColumnIndex = cursor.getColumnIndexOrThrow("AlertMinutes180");
				int alertMin180SentColumnIndex = cursor.getColumnIndexOrThrow("AlertMinutes180Sent");
				int alertMin240ColumnIndex = cursor.getColumnIndexOrThrow("AlertMinutes240");
				int alertMin240SentColumnIndex = cursor.getColumnIndexOrThrow("AlertMinutes240Sent");
				int alertUUIDColumnIndex = cursor.getColumnIndexOrThrow("AlertUUID");
				int parkingAlertMin30ColumnIndex = cursor.getColumnIndexOrThrow("SendParkingAlert30");
				int parkingAlertMin60ColumnIndex = cursor.getColumnIndexOrThrow("SendParkingAlert60");
				int parkingAlertMin120ColumnIndex = cursor.getColumnIndexOrThrow("SendParkingAlert120");
				int parkingAlertMin180ColumnIndex = cursor.getColumnIndexOrThrow("SendParkingAlert180");
				int parkingAlertMin240ColumnIndex = cursor.getColumnIndexOrThrow("SendParkingAlert240");
				while (cursor.moveToNext())
				{
					com.galbenix.model.flighttracker.AlertFlight alertFlight = new com.galbenix.model.flighttracker.AlertFlight();
					flight = new Flight();
					flight.setFlightNumber(cursor.getString(flightNumberColumnIndex));
					flight.setType(cursor.getInt(typeColumnIndex));
					flight.setStatus(cursor.getString(statusColumnIndex));
					flight.setAirlineID(cursor.getString(airlineIDColumnIndex));
					flight.setAirportCode(cursor.getString(airportCodeColumnIndex));
					flight.setDate(cursor.getString(dateColumnIndex));
					flight.setScheduled(cursor.getString(scheduledColumnIndex));
					flight.setEstimated(cursor.getString(estimatedColumnIndex));
					flight.setTerminal(cursor.getString(terminalColumnIndex));
					flight.setGate(cursor.getString(gateColumnIndex));
					flight.setClaim(cursor.getString(claimColumnIndex));
					alertFlight.setFlight(flight);
					int[] min = new int[10];
					int[] parkingAlert = new int[5];
					
					//Parking Alert Int values
					parkingAlert[0] = cursor.getInt(parkingAlertMin30ColumnIndex);
					parkingAlert[1] = cursor.getInt(parkingAlertMin60ColumnIndex);
					parkingAlert[2] = cursor.getInt(parkingAlertMin120ColumnIndex);
					parkingAlert[3] = cursor.getInt(parkingAlertMin180ColumnIndex);
					parkingAlert[4] = cursor.getInt(parkingAlertMin240ColumnIndex);
					//Alert Minutes int values
					min[0] = cursor.getInt(alertMin30ColumnIndex);
					min[1] = cursor.getInt(alertMin30SentColumnIndex);
					min[2] = cursor.getInt(alertMin60ColumnIndex);
					min[3] = cursor.getInt(alertMin60SentColumnIndex);
					min[4] = cursor.getInt(alertMin120ColumnIndex);
					min[5] = cursor.getInt(alertMin120SentColumnIndex);
					min[6] = cursor.getInt(alertMin180ColumnIndex);
					min[7] = cursor.getInt(alertMin180SentColumnIndex);
					min[8] = cursor.getInt(alertMin240ColumnIndex);
					min[9] = cursor.getInt(alertMin240SentColumnIndex);
					alertFlight.setMinutes(min);
					alertFlight.setParkingAlerts(parkingAlert);
					alertFlight.setAlertUUID(cursor.getString(alertUUIDColumnIndex));
					flightsAlerts.add(alertFlight);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				if (mDatabase != null && mDatabase.isOpen())
				{
					mDatabase.close();
				}
			}
		}
		return flightsAlerts;
	}

	/**
	 * Overwrites the stored fields of every alert row whose FlightNumber equals
	 * flight.getFlightNumber(), using the same minutes and parking array layout as
	 * saveFlightAlert. FlightNumber is left out of the values, so the matching key never changes.
	 * Despite the variable name, the result is the number of rows updated: 0 when no alert is
	 * saved for that flight, and -1 on an unavailable database or any exception, including arrays
	 * that are too short.
	 */
	public int updateFlightAlert(Flight flight, int[] minutes, String alertUUID, int[] parkingAlerts)
	{
		int rowID = -1;
		SQLiteDatabase mDatabase = mStorage.getDatabase(DBType.FLIGHT_ALERT_DATA.filename);
		if (mDatabase != null && mDatabase.isOpen())
		{
			try
			{
				ContentValues cv = new ContentValues();
				cv.put("AirlineID", flight.getAirlineID());
				cv.put("AirportCode", flight.getAirportCode());
				cv.put("AlertMinutes30", minutes[0]);
				cv.put("AlertMinutes30Sent", minutes[1]);
				cv.put("AlertMinutes60", minutes[2]);
				cv.put("AlertMinutes60Sent", minutes[3]);
				cv.put("AlertMinutes120", minutes[4]);
				cv.put("AlertMinutes120Sent", minutes[5]);
				cv.put("AlertMinutes180", minutes[6]);
				cv.put("AlertMinutes180Sent", minutes[7]);
				cv.put("AlertMinutes240", minutes[8]);
				cv.put("AlertMinutes240Sent", minutes[9]);
				cv.put("AlertUUID", alertUUID);
				cv.put("Claim", flight.getClaim());
				cv.put("Date", flight.getDate());
				cv.put("Estimated", flight.getEstimated());
				cv.put("Gate", flight.getGate());
				cv.put("Scheduled", flight.getScheduled());
				cv.put("Status", flight.getStatus());
				cv.put("Terminal", flight.getTerminal());
				cv.put("Type", flight.getType());
				//Parking Alerts
				cv.put("SendParkingAlert30", parkingAlerts[0]);
				cv.put("SendParkingAlert60", parkingAlerts[1]);
				cv.put("SendParkingAlert120", parkingAlerts[2]);
				cv.put("SendParkingAlert180", parkingAlerts[3]);
				cv.put("SendParkingAlert240", parkingAlerts[4]);

				// The flight number is bound as an argument, so it is matched exactly, unlike the
				// LIKE lookups used elsewhere.
				String columnName = "FlightNumber";
				String whereClause = columnName + "=?";
				rowID = mDatabase.update(
						"tblflight_alerts",
						cv,
						whereClause,
						new String[]
						{
							flight.getFlightNumber()
						});

			}
			catch (Exception ex)
			{
				return rowID;
			}
			finally
			{
				if (mDatabase != null && mDatabase.isOpen())
					mDatabase.close();
			}
		}
		return rowID;
	}
}
