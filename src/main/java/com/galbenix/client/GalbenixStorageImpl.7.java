package com.galbenix.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;
import com.galbenix.delivery.utils.StringUtils;
import com.galbenix.model.Event;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.Offer;
import com.galbenix.model.maps.RouteStep;
import com.galbenix.model.salesandevets.Sales;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Storage backed by one SQLite file per property and type, named by putting the property or route
 * id in place of "?". App flags live in the default SharedPreferences of context.
 */
public class GalbenixStorageImpl  implements GalbenixStorage {

	private Context context;

	@Override
	public Sales getSuperSearchSales(String propertyUuid, String stringToSearch, int limit) {
		Sales list = new Sales();
		// A null database leaves the returned Sales empty, with no property id or version set.
		SQLiteDatabase db = getDatabase(DBType.PROPERTY_SALES.filename.replace("?", propertyUuid));
		if (db != null) {
			Cursor c = null;
			try {
				if (limit > 0) {
					// The limit is appended to the selection text and lands after the WHERE
					// clause. The search term itself stays a bound argument wrapped in % for a
					// substring match.
					c = db.query("sales", null, "Name LIKE ? LIMIT " + limit, new String[] { "%" + stringToSearch + "%" }, null, null, null);
				} else {
					// Without a positive limit the term gets no added wildcards, so it matches
					// whole names only, unless it carries its own % or _.
					c = db.query("sales", null, "Name LIKE ?", new String[] { String.valueOf(stringToSearch) }, null, null, null);
				}
				if (c != null && c.getCount() > 0) {
					getSalesItems(c, list);
				}
			} catch (Exception ex) {
				Log.e("MobilStorageImpl", ex.getMessage(), ex);
			} finally {
				if (c != null) c.close();
			}

			// Metadata is read even when the sales query failed. The property id is set first, so
			// it is present whichever way the metadata read goes.
			try {
				list.setPropertyUuid(propertyUuid);
				c = db.query("metadata", null, null, null, null, null, null);
				if (c != null && c.getCount() > 0) {
					int versionCol = c.getColumnIndex("Version");
					int updateTypeCol = c.getColumnIndex("UpdateType");
                    // With several metadata rows, the last row's Version and UpdateType win.
                    while(c.moveToNext()) {
                        list.setVersion(c.getInt(versionCol));
                        list.setUpdateType(c.getInt(updateTypeCol));
                    }
                    c.close();
                }
			} catch (Exception ex) {
				Log.e("MobilStorageImpl", ex.getMessage(), ex);
			} finally {
				if (c != null) c.close();
				// The database stays open across both queries and is closed only here.
				if (db != null && db.isOpen()) db.close();
			}
		}
		return list;
	}

	public Map<String, String> getSalesMap(String propertyUuid) {
        Map<String, String> saleMap = new HashMap<String, String>();
        SQLiteDatabase m_db = null;
        Cursor cursor = null;

        try {
			m_db = getDatabase(DBType.PROPERTY_SALES.filename.replace("?", propertyUuid));

			// When the database cannot be opened, an empty map is returned.
			if (m_db != null) {
                cursor = m_db.query("sales", new String[] { "SaleID" , "RetailerID"}, null, null, null, null, null);
                int retailerid = cursor.getColumnIndex("RetailerID");
                int columnSaleId = cursor.getColumnIndex("SaleID");

	            while (cursor.moveToNext()) {
	            	String retalierId = cursor.getString(retailerid);
					String saleId = cursor.getString(columnSaleId);
					// Keyed by RetailerID, so when a retailer has several sales the SaleID of the
					// last row read is kept.
					saleMap.put(retalierId, saleId);
				}
			}
		} catch (Exception ex) {
            Log.e("MobilStorageImpl", ex.getMessage(), ex);
		} finally {
            if (cursor != null) cursor.close();
			if (m_db != null && m_db.isOpen()) m_db.close();
		}
		return saleMap;
	}

	public OutputStream getSalesStream(String propertyUuid) {
		// This writes to the same per-property file name that the sales queries open.
		return getOutputStream(DBType.PROPERTY_SALES.filename.replace("?", propertyUuid));
	}

	public List<RouteStep> getAllRouteSteps(String routeId) {
		SQLiteDatabase m_db = null;
		Cursor cursor = null;
		// The result is null when the route database is missing or closed. It stays empty when the
		// table has no rows, and holds only the rows read before a failure.
		ArrayList<RouteStep> routeSteps = null;
		m_db = getDatabase(DBType.PROPERTY_TURNBYTURN_MAP.filename.replace("?", routeId));
		if (m_db != null && m_db.isOpen()) {
			try {
				routeSteps = new ArrayList<RouteStep>();
				cursor = m_db.query("RouteSteps", null, null, null, null, null, null);
				int DisplayText = cursor.getColumnIndex("DisplayText");
				int RouteID = cursor.getColumnIndex("RouteID");
				int Step = cursor.getColumnIndex("Step");
				int ZoneID = cursor.getColumnIndex("ZoneID");
				int Zoom = cursor.getColumnIndex("Zoom");
				while (cursor.moveToNext()) {
					RouteStep routeStep = new RouteStep();
					routeStep.setStep(cursor.getInt(Step));
					routeStep.setZoneID(cursor.getString(ZoneID));
					routeStep.setDisplayText(cursor.getString(DisplayText));
					routeStep.setZoom(cursor.getInt(Zoom));
					routeStep.setRouteID(cursor.getInt(RouteID));
					routeSteps.add(routeStep);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) cursor.close();
				if (m_db != null && m_db.isOpen()) m_db.close();
			}
		}
		return routeSteps;
	}

	public boolean getAppFirstTime() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns false until the flag has been stored.
		return prefs.getBoolean("FirstTime", false);
	}

	public void setAppFirstTime(boolean isAppFirstTime) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("FirstTime", isAppFirstTime);
		// commit writes synchronously, so the flag is on disk before this returns.
		editor.commit();
	}

	public boolean showProfilePage() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("ShowProfilePage", false);
	}
	public void setShowProfilePage(boolean isShow) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ShowProfilePage", isShow);
		editor.commit();
	}


	@Override
	public void setProfileSignUpOneTime(boolean isShow) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ProfileSignUpOneTime", isShow);
		editor.commit();
	}

	@Override
	public boolean getProfileSignUpOneTime() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("ProfileSignUpOneTime", false);
	}

	@Override
	public ArrayList<Offer> getOfferList(String propertyUuid) {

		SQLiteDatabase m_db= getDatabase(DBType.PROPERTY_OFFERS.filename.replace("?", propertyUuid));
		ArrayList<Offer> offers=new ArrayList<Offer>();
		Cursor cursorEvents = null;
		if (m_db != null ) {
			try {

				cursorEvents = m_db.query(
						"Sales",
						null,
						null,
						null,
						null,
						null,
						"retailer_name");

				// Offers come back sorted by retailer_name. If reading fails, the empty list
				// created above is returned.
				offers = getOfferList(cursorEvents);
			} catch (Exception e) {
				Log.e("MobilStorageImpl", e.getMessage(), e);

			} finally {
				if (cursorEvents != null)
					cursorEvents.close();
				if(m_db!=null && m_db.isOpen())m_db.close();
			}

		}
		return offers;
	}
	/**
	 * The cursor belongs to the caller and is not closed here. A cursor with no rows gives an
	 * empty list.
	 */
	public ArrayList<Offer> getOfferList(Cursor cursorEvents) {
		ArrayList<Offer> offerList=new ArrayList<Offer>();
		if (cursorEvents.moveToFirst()) {

			int SaleID  = cursorEvents.getColumnIndex("SaleID");
			int RetailerID =cursorEvents.getColumnIndex("RetailerID");
			int Name =cursorEvents.getColumnIndex("Name");

			int Description =cursorEvents.getColumnIndex("Description");
			int StartDate =cursorEvents.getColumnIndex("StartDate");

			int EndDate =cursorEvents.getColumnIndex("EndDate");
			int StartTime =cursorEvents.getColumnIndex("StartTime");
			int EndTime =cursorEvents.getColumnIndex("EndTime");
			int pdf_link =cursorEvents.getColumnIndex("pdf_link");
			int image_url =cursorEvents.getColumnIndex("image_url");
			int termsAndConditions=cursorEvents.getColumnIndex("terms_and_conditions");
			int attachment=cursorEvents.getColumnIndex("attachment");
			int retailer_name=cursorEvents.getColumnIndex("retailer_name");
			int retailer_logo_url=cursorEvents.getColumnIndex("retailer_logo_url");
			int retailer_logo_square_url=cursorEvents.getColumnIndex("retailer_logo_square_url");

			do {
				Offer offer =new Offer();
				offer.setAttachment(cursorEvents.getString(attachment));
				offer.setDescription(cursorEvents.getString(Description));
				offer.setEnddate(cursorEvents.getString(EndDate));
				offer.setEndTime(cursorEvents.getString(EndTime));
				offer.setImageUrl(cursorEvents.getString(image_url));
				offer.setName(cursorEvents.getString(Name));
				offer.setPdfLink(cursorEvents.getString(pdf_link));
				offer.setRetailerID(cursorEvents.getString(RetailerID));
				offer.setRetailer_logo_square_url(cursorEvents.getString(retailer_logo_square_url));
				offer.setRetailerLogoUrl(cursorEvents.getString(retailer_logo_url));
				offer.setRetailer_name(cursorEvents.getString(retailer_name));
				offer.setSaleId(cursorEvents.getString(SaleID));
				offer.setStartDate(cursorEvents.getString(StartDate));
				offer.setStartTime(cursorEvents.getString(StartTime));
				offer.setTermsAndConditions(cursorEvents.getString(termsAndConditions));


				if(offer!=null){
					offerList.add(offer); 
				}
			} while (cursorEvents.moveToNext());
		}
		return offerList;
	}



	@Override
	public List<Event> getEventList(String propertyUuid) {

		SQLiteDatabase m_db= getDatabase(DBType.PROPERTY_EVENTS.filename.replace("?", propertyUuid));
		List<Event> events = new ArrayList<Event>();
		Cursor cursorEvents = null;
		if (m_db != null ) {
			try {

				cursorEvents = m_db.query(
						"events",
						null,
						null,
						null,
						null,
						null,
						"StartDate");

				// Rows are read in StartDate order, and the past-event filter is applied while
				// building the list.
				events = getEventList(cursorEvents);
			} catch (Exception e) {
				Log.e("MobilStorageImpl", e.getMessage(), e);

			} finally {
				if (cursorEvents != null)
					cursorEvents.close();
				if(m_db!=null && m_db.isOpen())m_db.close();
			}

		}
		return events;
	}

	public List<Event> getEventListForSearchString(String propertyUuid, String searchString) {
		SQLiteDatabase eventsDb= getDatabase(DBType.PROPERTY_EVENTS.filename.replace("?", propertyUuid));
		// Unlike getEventList, this returns null when the database is missing or the query fails.
		List<Event> events = null;
		Cursor cursorEvents = null;
		if (eventsDb != null ) {
			try {
				// In LIKE a run of % acts as one %, so this is a substring match; "jazz" becomes
				// "%%%jazz%%" and matches "Live Jazz Night" in Name or SubDescription,
				// case-insensitively for ASCII letters.
				String pattern = "%%%" + searchString + "%%";
				cursorEvents = eventsDb.query(
						"events",
						null,
                        "Name LIKE ? OR SubDescription LIKE ?",
						new String[] { pattern, pattern },
						null,
						null,
						"Name");

				events = getEventList(cursorEvents);
			} catch (Exception e) {
				Log.e("MobilStorageImpl", e.getMessage(), e);
			} finally {
				if (cursorEvents != null)
					cursorEvents.close();
				if(eventsDb !=null && eventsDb .isOpen())eventsDb.close();
			}
		}
		return events;
	}

	/**
	 * The cursor is owned and closed by the caller. The list keeps only events that end after the
	 * moment of the call.
	 */
	public ArrayList<Event> getEventList(Cursor cursorEvents) {
		ArrayList<Event> eventList=new ArrayList<Event>();

		// The clock is read once, so every row is compared against the same instant. An end equal
		// to that instant counts as past.
		Date currentDate = new Date(System.currentTimeMillis());

		if (cursorEvents.moveToFirst()) {

			int Name  =cursorEvents.getColumnIndex("Name");
			int SubDiscription =cursorEvents.getColumnIndex("SubDescription");
			int thumbnail =cursorEvents.getColumnIndex("ThumbnailIURL");
			int ImageUrl =cursorEvents.getColumnIndex("ImageURL");

			int startDate=cursorEvents.getColumnIndex("StartDate");

			int endDate=cursorEvents.getColumnIndex("EndDate");
			int startTime=cursorEvents.getColumnIndex("StartTime");
			int endTime=cursorEvents.getColumnIndex("EndTime");
			int eventID=cursorEvents.getColumnIndex("EventID");
			int description=cursorEvents.getColumnIndex("Description");

			do {
				Event event =new Event();
				// Only Name and SubDescription are HTML-unescaped; the other fields are kept as
				// stored.
				event.setName(StringUtils.unescapeHtml(cursorEvents.getString(Name)));
				event.setSubDiscription(StringUtils.unescapeHtml(cursorEvents.getString(SubDiscription)));
				event.setThumbnail_Url(cursorEvents.getString(thumbnail));
				event.setImagUrl(cursorEvents.getString(ImageUrl));
				event.setStartDate(cursorEvents.getString(startDate));
				event.setEndDate(cursorEvents.getString(endDate));
				event.setEventID(cursorEvents.getString(eventID));
				event.setDescripion(cursorEvents.getString(description));
				event.setStartTime(cursorEvents.getString(startTime));
				event.setEndTime(cursorEvents.getString(endTime));
				// This parses the stored text with Date.parse, so EndDate must be in a form it
				// accepts. A rejected value throws here and aborts the whole list, which the
				// callers turn into an empty list or null.
				Date eventEndDate = new Date(event.getEndDate());
				// only events whose end date is after the current date are kept
				if(eventEndDate.compareTo(currentDate)>0){
					eventList.add(event);
				}
			} while (cursorEvents.moveToNext());
		}
		return eventList;
	}

	public OutputStream getPropertyEventStream(String propertyUuid) {
		return getOutputStream(DBType.PROPERTY_EVENTS.filename.replace("?", propertyUuid));
	}

	/**
	 * Returns null when db is null or reading fails, and an empty list when the retailer has no
	 * rows. The cursor is closed here; the database is left for the caller to close.
	 */
	private ArrayList<Offer> getOfferListByRetailerID(SQLiteDatabase db, String retailerId) {
		ArrayList<Offer> offerList=new ArrayList<Offer>();
		if (db != null ) {
			// This query is outside the try, so its exceptions reach the public overload's catch.
			Cursor cursorEvents = db.query(
					"Sales",
					null,
					"RetailerID = ?",
					new String[] { String.valueOf(retailerId) },
					null,
					null,
					null);
			try {
				if(cursorEvents.getCount()>0){
					if (cursorEvents.moveToFirst()) {
						int SaleID  = cursorEvents.getColumnIndex("SaleID");
						int RetailerID =cursorEvents.getColumnIndex("RetailerID");
						int Name =cursorEvents.getColumnIndex("Name");

						int Description =cursorEvents.getColumnIndex("Description");
						int StartDate =cursorEvents.getColumnIndex("StartDate");

						int EndDate =cursorEvents.getColumnIndex("EndDate");
						int StartTime =cursorEvents.getColumnIndex("StartTime");
						int EndTime =cursorEvents.getColumnIndex("EndTime");
						int pdf_link =cursorEvents.getColumnIndex("pdf_link");
						int image_url =cursorEvents.getColumnIndex("image_url");
						int termsAndConditions=cursorEvents.getColumnIndex("terms_and_conditions");
						int attachment=cursorEvents.getColumnIndex("attachment");
						int retailer_name=cursorEvents.getColumnIndex("retailer_name");
						int retailer_logo_url=cursorEvents.getColumnIndex("retailer_logo_url");
						int retailer_logo_square_url=cursorEvents.getColumnIndex("retailer_logo_square_url");

						do {
							Offer offer =new Offer();
							offer.setAttachment(cursorEvents.getString(attachment));
							offer.setDescription(cursorEvents.getString(Description));
							offer.setEnddate(cursorEvents.getString(EndDate));
							offer.setEndTime(cursorEvents.getString(EndTime));
							offer.setImageUrl(cursorEvents.getString(image_url));
							offer.setName(cursorEvents.getString(Name));
							offer.setPdfLink(cursorEvents.getString(pdf_link));
							offer.setRetailerID(cursorEvents.getString(RetailerID));
							offer.setRetailer_logo_square_url(cursorEvents.getString(retailer_logo_square_url));
							offer.setRetailerLogoUrl(cursorEvents.getString(retailer_logo_url));
							offer.setRetailer_name(cursorEvents.getString(retailer_name));
							offer.setSaleId(cursorEvents.getString(SaleID));
							offer.setStartDate(cursorEvents.getString(StartDate));
							offer.setStartTime(cursorEvents.getString(StartTime));
							offer.setTermsAndConditions(cursorEvents.getString(termsAndConditions));


							if(offer!=null){
								offerList.add(offer);
							}
						} while (cursorEvents.moveToNext());
					}
				}
			} catch (Exception e) {
				Log.e("MobilStorageImpl", e.getMessage(), e);
				return null;
			} finally {
				if (cursorEvents != null)
					cursorEvents.close();
			}
		}
		else{
			return null;
		}
		return offerList;
	}

	@Override
	public ArrayList<Offer> getOfferListByRetailerID(String uuid,
			String retailerId) {
		// The database is closed here whatever the helper returns or throws.
		SQLiteDatabase m_db= getDatabase(DBType.PROPERTY_OFFERS.filename.replace("?", uuid));
		ArrayList<Offer> offerList=null;
		try {

			offerList=getOfferListByRetailerID(m_db, retailerId);

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(m_db!=null && m_db.isOpen())m_db.close();
		}
		return offerList;
	}


	@Override
	public ArrayList<Offer> getDistinctRetailerIDs(String uuid) {
		// This reads the sales database, not the offers one. Each Offer carries only a RetailerID,
		// one per distinct value.
		ArrayList<Offer> offerList=new ArrayList<Offer>();
		SQLiteDatabase m_db= getDatabase(DBType.PROPERTY_SALES.filename.replace("?", uuid));
		if (m_db != null ) {

			String sql = "SELECT DISTINCT RetailerID FROM Sales";
			// This query is outside the try, so its exceptions propagate to the caller.
			Cursor cursorEvents = m_db.rawQuery(sql, null);

			try {
				if(cursorEvents.getCount()>0){
					if (cursorEvents.moveToFirst()) {
						int RetailerID  = cursorEvents.getColumnIndex("RetailerID");
						do {
							Offer offer =new Offer();
							offer.setRetailerID(cursorEvents.getString(RetailerID));


							if(offer!=null){
								offerList.add(offer);
							}
						} while (cursorEvents.moveToNext());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursorEvents != null)
					cursorEvents.close();
			}
		}

		return offerList;
	}


}
