/*
 * Shows one event passed in the intent as the EVENT_DATA extra. initGUI parses the event's start
 * and end into calendars, fills the name, date range, time and description, and reads whether the
 * event is stored as a favourite. Clicks then toggle that favourite in preferences, insert the
 * event into the device calendar using the parsed start and end, open the profile settings screen,
 * or close the screen. mStartDate, mEndDate and the calendar button's listener are set only when
 * an event was passed, so the calendars are ready whenever that button can be clicked.
 */
package com.ixnedor.ui.events;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.ui.profile.ProfileSettingsActivity;
import com.ixnedor.utils.PrefUtils;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixClientImpl;
import com.galbenix.model.Event;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.GeneralActivity;
import com.galbenix.ui.tools.customfont.CustomTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class EventDetailsScreen extends DefaultGeneralActivity implements
		View.OnClickListener {

	public static final String EVENT_DATA = "EVENT_DATA";
	private static final String TAG = "EventDetailsScreen";
	/**
	 * The date and time strings are joined with a space and must match this pattern of month, day
	 * and year followed by a twelve-hour time and an AM/PM marker.
	 */
	private final DateFormat mParseDateFormat = new SimpleDateFormat(
			"M/d/yyyy hh:mm a");
	private final DateFormat mDisplayDateFormat = new SimpleDateFormat(
			"MMMM dd, yyyy");
	private CustomTextView eventname;
	private CustomTextView eventDate;
	private CustomTextView eventdescription;
	private CustomTextView eventTime;
	private ImageView imageAddFavourites;
	private ImageView imageAddCal;
	private ImageView imageBack;
	private Event event;
	private EventDetailsScreen mActivity;
	private Calendar mStartDate;
	private Calendar mEndDate;
	private Typeface myTypeface;
	private Typeface myTypefaceRobotLight;

	private String propertyUuid = "";
	private ImageView iv_Get_Event;
	private Activity activity;
	/**
	 * True while the event is not a favourite, so the next tap on the star adds it; initGUI sets
	 * it false when preferences already hold the event.
	 */
	private boolean favouriteIcon = true;
	private View seperator;
	private GalbenixClientImpl client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentResource(R.layout.event_description);
		mActivity = this;
		myTypeface = Typeface.createFromAsset(getAssets(), getResources()
				.getString(R.string.custom_font_1));
		myTypefaceRobotLight = Typeface.createFromAsset(getAssets(),
				getResources().getString(R.string.custom_font_2));
		activity = this;
		propertyUuid = getTC2Application().getStorage().getLastPropertyUuid();
		client = (GalbenixClientImpl) getTC2Application().getClient();

		initGUI();
		TC2Application.trackScreen("EVENTS");
	}

	private void initGUI() {
		GeneralActivity.tvMainTitle.setText(R.string.EVENTS);
		Intent intent = getIntent();
		// The intent must carry extras holding a Serializable or Parcelable Event under
		// EVENT_DATA; getExtras is used without a null check.
		event = (Event) intent.getExtras().get(EVENT_DATA);

		iv_Get_Event = (ImageView) findViewById(R.id.img_getEvents);
		WindowManager wm = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int widthDisplay = display.getWidth();
		// Height scales in whole steps of the width through integer division: a 1080-pixel-wide
		// display gives a factor of 3 and a height of 150, and a 700-pixel display gives 2 and
		// 100.
		int factor = widthDisplay / 320;
		int reallyHeight = factor * 50;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, reallyHeight);
		iv_Get_Event.setLayoutParams(params);

		if (event != null) {
			eventname = (CustomTextView) findViewById(R.id.event_name);
			eventDate = (CustomTextView) findViewById(R.id.event_date);
			eventdescription = (CustomTextView) findViewById(R.id.event_discription);
			imageAddFavourites = (ImageView) findViewById(R.id.button_add_favourites);
			imageAddCal = (ImageView) findViewById(R.id.button_add_calender);
			imageBack = (ImageView) findViewById(R.id.details_back);
			eventTime = (CustomTextView) findViewById(R.id.event_time);
			imageAddFavourites.setOnClickListener(this);
			imageAddCal.setOnClickListener(this);
			imageBack.setOnClickListener(this);

			mStartDate = Calendar.getInstance();
			mEndDate = Calendar.getInstance();
			// Both calendars start at the current time and keep it if parsing fails, in which case
			// the start shows as "Now" and the end as today's date.
			try {
				mStartDate.setTime(mParseDateFormat.parse(event.getStartDate()
						+ " " + event.getStartTime()));

				mEndDate.setTime(mParseDateFormat.parse(event.getEndDate()
						+ " " + event.getEndTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String startDate = mDisplayDateFormat
					.format(mStartDate.getTime());
			// An event whose start is not in the future is labelled "Now" instead of showing a
			// date.
			if (mStartDate.getTimeInMillis() <= Calendar.getInstance()
					.getTimeInMillis()) {
				startDate = "Now";
			}
			String endDate = mDisplayDateFormat.format(mEndDate.getTime());
			eventname.setText(event.getName());
			eventDate.setText(startDate + " through " + endDate);
			eventdescription.setText(getDescription(event.getDescripion()));
			eventTime.setText(event.getStartTime() + " - " + event.getEndTime());

			eventname.setTypeface(myTypeface);
			eventDate.setTypeface(myTypeface);
			eventdescription.setTypeface(myTypefaceRobotLight);
			eventTime.setTypeface(myTypeface);
			// The favourite flag is read from preferences each time the screen opens, not taken
			// from the event as sent.
			event.setFavourite(PrefUtils.hasFavorite(this, event.getEventID(),
					PrefUtils.FavoriteType.EVENT));
			if (event.isFavourite()) {
				imageAddFavourites
						.setImageResource(R.drawable.addtofavoritesselected);
				favouriteIcon = false;
			}
		}

		iv_Get_Event.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.details_back) {
			finish();
		} else if (v.getId() == R.id.button_add_favourites) {
			// Each tap switches both the star image and the stored favourite, then flips the flag
			// so the next tap does the reverse.
			if (favouriteIcon) {
				imageAddFavourites
						.setImageResource(R.drawable.addtofavoritesselected);
				PrefUtils.saveFavorite(this, event.getEventID(),
						PrefUtils.FavoriteType.EVENT);
				favouriteIcon = false;
			} else {
				imageAddFavourites.setImageResource(R.drawable.addtofavorites);
				PrefUtils.deleteFavorite(this, event.getEventID(),
						PrefUtils.FavoriteType.EVENT);
				favouriteIcon = true;
			}

		} else if (v.getId() == R.id.button_add_calender) {
			// This local ContentValues named event hides the field, so the field is reached
			// through this.event below.
			ContentValues event = new ContentValues();
			event.put(CalendarContract.Events.CALENDAR_ID, 1);
			event.put(CalendarContract.Events.TITLE, this.event.getName());
			event.put(CalendarContract.Events.DESCRIPTION,
					this.event.getDescripion());
			// The location column is filled with the event name.
			event.put(CalendarContract.Events.EVENT_LOCATION, this.event.getName());

			event.put(CalendarContract.Events.DTSTART,
					mStartDate.getTimeInMillis());
			event.put(CalendarContract.Events.DTEND,
					mEndDate.getTimeInMillis());
			// Inserted as a timed event with an alarm, using the parsed calendars and the device's
			// default time zone.
			event.put(CalendarContract.Events.ALL_DAY, 0);
			event.put(CalendarContract.Events.HAS_ALARM, 1);
			String timeZone = TimeZone.getDefault().getID();
			event.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);

			Uri baseUri;
			// Picks the calendar provider's content uri by platform version.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				baseUri = Uri.parse("content://com.android.calendar/events");
			} else {
				baseUri = Uri.parse("content://calendar/events");
			}

			Uri uri = getContentResolver().insert(baseUri, event);
			// The confirmation dialog shows only when the provider returns the new row's uri; a
			// null result shows nothing.
			if (uri != null) {
				showMessageDialog(getString(R.string.alert),
						getString(R.string.event_addcalendar));
			}

		} else if (v.getId() == R.id.img_getEvents) {
			Intent intent = new Intent(this, ProfileSettingsActivity.class);
			// Brings an existing profile settings screen forward instead of stacking a new one,
			// and passes the position it should open at.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("POSITION", 3);
			startActivity(intent);
		}

	}

	/**
	 * Strips HTML from each line separately so line breaks survive, and appends a newline after
	 * every line, the last included. A null description gives empty text.
	 */
	private CharSequence getDescription(String description) {
		StringBuilder sb = new StringBuilder();

		String[] desc = description == null ? new String[0] : description.split("\n");
		for (int i = 0; i < desc.length; i++) {
			sb.append(Html.fromHtml(desc[i]).toString() + "\n");
		}
		return sb.toString();
	}
}
