/*
 * Shows the events of the last-used property as a list grouped into date sections, each under a
 * header row. onCreate sets up the views and the search box, then loadData reads the cached events
 * and either fetches them on a LoadEvents background task or goes straight to updateGUI. updateGUI
 * builds a CustomBaseAdapter from one EventAdapter per date. Each edit in the search box runs
 * search, which filters eventList by name or description and swaps the list's adapter; clearing
 * the text puts back the sectioned adapter. The fields storage, propertyUuid, eventList and
 * customAdapter are set by loadData and updateGUI and are later read by search.
 */
package com.ixnedor.ui.events;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.ui.profile.ProfileSettingsActivity;
import com.ixnedor.ui.sales.SalesAdapter;
import com.galbenix.TC2Application;
import com.galbenix.model.Event;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.GeneralActivity;
import com.galbenix.ui.tools.IndexableListView;
import com.galbenix.ui.tools.customfont.CustomEditText;
import com.galbenix.ui.tools.customfont.CustomTextView;
import com.galbenix.utils.DateUtils;
import com.galbenix.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventsScreen extends DefaultGeneralActivity implements
		TextWatcher {

	private static final int DIALOG_DATE_ID = 4;
	private IndexableListView listEventView;
	private CustomEditText mSearchList;
	/**
	 * Events of the current property, set by loadData from storage or by LoadEvents from the
	 * client; updateGUI and search both read it.
	 */
	private List<Event> eventList;
	private List<Event> searachList;
	private Calendar date;
	private CustomBaseAdapter customAdapter;
	private EventAdapter searchAdapter;
	private TextView mEmptyText;
	private Typeface myTypeface;
	private ImageView getEventsList;
	private EventsScreen mActivity;
	private CustomBaseAdapter customAdapterFilter;
	private EventAdapter eventAdapter;
	GalbenixStorage storage;
	private String propertyUuid;
	private static final String TAG = "MOVIES_SCREEN";
	/**
	 * Section titles appended in updateGUI in the order the sections are added; nothing in this
	 * class clears it.
	 */
	private ArrayList<String> keys;
	/**
	 * updateGUI multiplies this by 6, so the placeholder loop checks 60 days ahead.
	 */
	private static final int NUMBEROF_FUTURE_DAYS = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed on entry even though the search box is on screen.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentResource(R.layout.events_poster);
		
		mSearchList = (CustomEditText) findViewById(R.id.search_edit_text);
		getEventsList = (ImageView) findViewById(R.id.geteventlist);
		listEventView = (IndexableListView) findViewById(R.id.list_events);
		mSearchList.setTextColor(Color.parseColor("#C7C7CD"));

		mEmptyText = (TextView) findViewById(R.id.txt_no_events);

		date = Calendar.getInstance();

		mActivity = this;

		myTypeface = Typeface.createFromAsset(getAssets(), getResources()
				.getString(R.string.custom_font_1));
		mSearchList.setTypeface(myTypeface);

		// Built without data; search fills it through refreshData.
		searchAdapter = new EventAdapter(this, null);

		searachList = new ArrayList<Event>();

		keys = new ArrayList<String>();

		mSearchList.addTextChangedListener(this);
		// The icon opens ProfileSettingsActivity with the extra POSITION set to 3.
		getEventsList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.geteventlist) {
					Intent intent = new Intent(EventsScreen.this,
							ProfileSettingsActivity.class);
					intent.putExtra("POSITION", 3);
					startActivity(intent);
				}

			}
		});
		// Must run after the views and adapters above are assigned, because updateGUI may run
		// synchronously from here.
		loadData();

		TC2Application.trackScreen("EVENTS");
	}

	/**
	 * Reads the last property's uuid and its stored events. A stored list that exists but is empty
	 * triggers a fetch with the current date. Otherwise the screen is drawn at once, and a null
	 * list ends with updateGUI showing the empty text.
	 */
	private void loadData() {

		storage = TC2Application.getStorage();

		propertyUuid = storage.getLastPropertyUuid();

		eventList = storage.getEventList(propertyUuid);

		if (eventList != null && eventList.isEmpty()) {

			new LoadEvents().execute(date);
		} else {
			updateGUI();
		}

		// Sets the title on the static title view that GeneralActivity shares.
		GeneralActivity.tvMainTitle.setText(R.string.EVENTS);

	}

	/**
	 * Shows a progress dialog and, off the main thread, replaces eventList with the client's list
	 * for propertyUuid and loads the property directory. Back on the main thread it dismisses the
	 * dialog and redraws through updateGUI.
	 */
	class LoadEvents extends AsyncTask<Calendar, Void, Void> {

		private ResponseException ex;

		@Override
		protected void onPreExecute() {

			showProgressDialog("Please wait...");
		}

		@Override
		protected Void doInBackground(Calendar[] params) {
			if (params.length != 0) {
				Calendar newDate = params[0];
				GalbenixClient client = getTC2Application().getClient();

				// Assigned on the background thread; updateGUI reads it only after onPostExecute
				// runs on the main thread.
				eventList = client.loadEventList(propertyUuid);
				try {
					// A directory failure is only printed, and the events fetched above are still
					// shown.
					client.loadPropertyDirectory(propertyUuid);
				} catch (ResponseException e) {

					e.printStackTrace();
				}

				date = newDate;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			if (ex != null) {
				showMessageDialog("Error", ex.getSmpkStatusMessage());
			} else {
				updateGUI();
			}
		}
	}

	public void updateGUI() {

		Date today = new Date(System.currentTimeMillis());

		listEventView.setFastScrollEnabled(false);
		// sdf builds header text (full month name, two-digit day, four-digit year). sdf2 gives a
		// day-only string, so comparisons that use it ignore the time of day.
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
		SimpleDateFormat sdf2 = new SimpleDateFormat("M/dd/yyyy");
		List<Event> startDatesList = storage.getDistinctStartDates(propertyUuid);

		Date td = today;
		int i = 0;
		// td starts at today and moves forward one day per pass, so the passes cover tomorrow
		// through 60 days ahead. Each day's M/dd/yyyy string is compared with every stored start
		// date. A day with no match gets a placeholder Event that starts and ends on that day, so
		// the section walk below can visit it.
		for (i = 0; i < NUMBEROF_FUTURE_DAYS * 6; i++) {
			boolean bExists = false;
			String stCalcDt = null;
			td = DateUtils.addDays(td, 1);
			for (int j = 0; j < startDatesList.size(); j++) {
				String dtStr = startDatesList.get(j).getStartDate();
				if (!TextUtils.isEmpty(dtStr)) {
					// new Date(String) parses through Date.parse, so stored start dates must be in
					// a form that parse accepts.
					Date eventDt = new Date(dtStr);
					sdf2.format(eventDt);
					stCalcDt = sdf2.format(td);
					if (sdf2.format(eventDt).equals(stCalcDt)) {
						bExists = true;
						break;
					}
				}
			}
			if (bExists == false) {
				Event e = new Event();
				e.setStartDate(stCalcDt);
				e.setEndDate(stCalcDt);
				e.setDescripion("Display Continued events.");
				startDatesList.add(e);
			}
		}
		// Returns 1 when s1 is earlier, so the list ends up sorted latest first. Null or empty
		// start dates compare as equal.
		Collections.sort(startDatesList, new Comparator<Event>() {
			@Override
			public int compare(Event s1, Event s2) {
				int cl = 0;
				if (s1 != null && s2 != null
						&& !TextUtils.isEmpty(s1.getStartDate())
						&& !TextUtils.isEmpty(s2.getStartDate())) {

					Date fstDate = new Date(s1.getStartDate());
					Date scdDate = new Date(s2.getStartDate());
					if (fstDate.before(scdDate)) {
						cl = 1;
					} else {
						if (fstDate.after(scdDate)) {
							cl = -1;
						}
					}
				}
				return cl;
			}
		});

		if (eventList != null && !eventList.isEmpty()) {

			customAdapter = new CustomBaseAdapter(mActivity, eventList);

			ArrayList<Event> sectionProgramsList = new ArrayList<Event>();
			ArrayList<Event> continuingList = new ArrayList<Event>();
			EventAdapter dbadapter = null;

			String currentDate = sdf2.format(today);
			Date tomorrowsDate = DateUtils.addDays(today, 1);
			String currentDateFormatted = "";
			// Walking from the end visits dates earliest first. For example, event A runs from
			// yesterday to three days ahead and B starts tomorrow. Yesterday falls in the else
			// branch, so A goes into a TODAY section and into continuingList. At tomorrow, the
			// open TODAY section [A] is added, and a new section starts with B plus A, since A
			// began before tomorrow and ends after it.
			for (i = startDatesList.size() - 1; i > -1; i--) {

				Date eventDate = new Date(startDatesList.get(i).getStartDate());
				String eventDateFormatted = sdf.format(eventDate);
				Date eventEndDate = new Date(startDatesList.get(i).getEndDate());
				/*
				 * Hide the expired events ie. if end date is before today the
				 * event is expired or else if the end date is same as today
				 * then show them anyway.
				 */
				if (eventEndDate.after(today)
						|| sdf2.format(eventEndDate).equals(currentDate)) {
					// Taken for dates that start after the current moment; these open their own
					// section.
					if (eventDate.before(today) == false
							&& eventDate.compareTo(today) != 0) {
						if (sectionProgramsList.size() != 0) {

							if (dbadapter != null && !dbadapter.isEmpty()) {
							}

							dbadapter = new EventAdapter(mActivity,
									sectionProgramsList);

							// The finished section is added under its header only when the header
							// text differs from the new date's.
							if (currentDateFormatted
									.equalsIgnoreCase(eventDateFormatted) == false) {
								customAdapter.addSection(
										currentDateFormatted, dbadapter);
								// Stored uppercased here; the header views also uppercase the text
								// when they display it.
								keys.add(currentDateFormatted.toUpperCase());

							}

						}

						sectionProgramsList = new ArrayList<Event>();
						// Collects the events whose start string equals this date's string,
						// ignoring case.
						for (int j = 0; j < eventList.size(); j++) {
							if (startDatesList.get(i).getStartDate()
									.equalsIgnoreCase(eventList.get(j).getStartDate())) {
								sectionProgramsList.add(eventList.get(j));
							}
						}
						// Carries over events that began before tomorrow and are still running,
						// either ending after this date or on today. Events already in the section
						// are skipped.
						for (int x = 0; x < continuingList.size(); x++) {

							Date contEventDate = new Date(continuingList.get(
									x).getStartDate());
							Date contEventEndDate = new Date(continuingList
									.get(x).getEndDate());
							if (contEventDate.before(tomorrowsDate)) {

								if (contEventEndDate.after(eventDate)
										|| contEventEndDate.compareTo(today) == 0) {
									for (int j = 0; j < eventList.size(); j++) {
										if (continuingList
												.get(x)
												.getStartDate()
												.equalsIgnoreCase(eventList.get(j).getStartDate())
												&& !sectionProgramsList.contains(eventList.get(j))) {

											sectionProgramsList
													.add(eventList.get(j));
										}
									}
								}
							}
						}
						currentDateFormatted = eventDateFormatted;
					} else {

						// A start that is not in the future joins the TODAY bucket. Events that
						// start after now are removed from the open section before this date's
						// events are added.
						currentDateFormatted = "TODAY";
						for (int j = 0; j < sectionProgramsList.size(); j++) {

							Date date = new Date(sectionProgramsList.get(j).getStartDate());

							if (date.after(today)) {

								sectionProgramsList.remove(j);
							}

						}
						for (int j = 0; j < eventList.size(); j++) {
							if (startDatesList.get(i).getStartDate()
									.equalsIgnoreCase(eventList.get(j).getStartDate())) {
								sectionProgramsList.add(eventList.get(j));
								// Also kept in continuingList, so each later future section
								// repeats these events while they run.
								continuingList.add(eventList.get(j));
							}
						}
					}
				}
			}

			if (dbadapter != null && !dbadapter.isEmpty()) {

			}

			// No later date closes the last open section, so it is added after the loop.
			if (sectionProgramsList != null && sectionProgramsList.size() > 0) {
				EventAdapter dbadapter1 = new EventAdapter(mActivity,
						sectionProgramsList);
				customAdapter.addSection(currentDateFormatted, dbadapter1);
				keys.add(currentDateFormatted);
			}



			// The sectioned adapter is set unless the list currently holds a SalesAdapter; a null
			// adapter also passes.
			if (listEventView.getAdapter() == null || listEventView.getAdapter() != null && !(listEventView.getAdapter() instanceof SalesAdapter)) {

				listEventView.setAdapter(customAdapter);
			}


		} else {
			// With no events, only the empty text is shown and the list's adapter is left as it
			// was.
			mEmptyText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds searachList from eventList on each change. Matches are wrapped in one section with
	 * an empty header, so the list keeps the sectioned layout. With no matches, the bare, now
	 * empty searchAdapter is set. An empty query puts back the customAdapter built by updateGUI.
	 */
	private void search() {
		String strRequest = mSearchList.getText().toString();
		Log.d(TAG, "Start search: " + strRequest);
		searachList.clear();
		if (!TextUtils.isEmpty(strRequest)) {

			searchAdapter.setSearch(true);
			for (int i = 0; eventList != null && i < eventList.size(); i++) {
				Event event = eventList.get(i);
				if (eventContains(event, strRequest)) {
					searachList.add(event);
				}
			}

			if (searachList.size() > 0) {
				searchAdapter.refreshData(searachList);
				customAdapterFilter = new CustomBaseAdapter(mActivity,
						searachList);
				customAdapterFilter.addSection("", searchAdapter);
				listEventView.setAdapter(customAdapterFilter);
			} else {
				searchAdapter.refreshData(searachList);
				listEventView.setAdapter(searchAdapter);
			}

		} else {
			listEventView.setAdapter(customAdapter);
		}
	}

	/**
	 * Case-insensitive substring test on name or description. A missing field counts as an empty
	 * string, so it cannot match a non-empty query. For example, the query "Sale" matches the name
	 * "Summer sale".
	 */
	private boolean eventContains(Event event, String value) {
		boolean result = false;

		if (event != null && !TextUtils.isEmpty(value)) {
			String lovercaseQuery = value.toLowerCase();
			String eventName = "";
			String eventDescr = "";
			if (!TextUtils.isEmpty(event.getName())) {
				eventName = event.getName().toLowerCase();
			}
			if (!TextUtils.isEmpty(event.getDescripion())) {
				eventDescr = event.getDescripion().toLowerCase();
			}

			result = eventName.contains(lovercaseQuery)
					|| eventDescr.contains(lovercaseQuery);
		}
		return result;
	}

	/**
	 * Searching here means the filter runs once per edit, after the text is final.
	 */
	@Override
	public void afterTextChanged(Editable arg0) {
		search();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Flattens its sections into one list: each section is a header row followed by its adapter's
	 * rows, in insertion order. headers holds the titles in the same order, so section index n
	 * shows headers item n.
	 */
	class CustomBaseAdapter extends BaseAdapter implements SectionIndexer {

		private final String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
		/**
		 * Keyed by section title; LinkedHashMap keeps the insertion order that the position walks
		 * rely on.
		 */
		public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
		public ArrayAdapter<String> headers = null;
		public final static int TYPE_SECTION_HEADER = 0;
		private List<Event> retailers;
		private List<Event> filter_retailers;
		private Drawable alpha_field_bar = null;

		public CustomBaseAdapter(Context context, List<Event> retailers) {
			alpha_field_bar = DrawableSelector.getAlphaFieldBar(context);
			// Header rows inflate section_header_r only when there is no view to reuse. The
			// background comes from DrawableSelector, with a bundled drawable as fallback. The
			// title is drawn in white, in the custom font, uppercased.
			headers = new ArrayAdapter<String>(context,
					R.layout.section_header_r) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					if (convertView == null) {
						convertView = getLayoutInflater().inflate(
								R.layout.section_header_r, null);
						if (alpha_field_bar != null) {
							convertView.setBackgroundDrawable(alpha_field_bar);
						} else {
							convertView.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.storenamebackground));
						}
					}

					((CustomTextView) convertView
							.findViewById(R.id.section_header_title))
							.setTextColor(Color.WHITE);

					((CustomTextView) convertView
							.findViewById(R.id.section_header_title))
							.setTypeface(myTypeface);
					((CustomTextView) convertView
							.findViewById(R.id.section_header_title))
							.setText(getItem(position).toUpperCase());

					return convertView;
				}
			};

			this.retailers = retailers;
			this.filter_retailers = retailers;
		}

		public void addSection(String section, Adapter adapter) {
			headers.add(section);
			sections.put(section, adapter);
		}

		/**
		 * Each section adds its rows plus one header; for example, sections of 2 and 3 rows give
		 * 7.
		 */
		public int getCount() {
			int total = 0;
			for (Adapter adapter : sections.values()) {
				total += adapter.getCount() + 1;
			}
			return total;

		}

		/**
		 * Subtracts each section's size (rows plus header) until the position falls inside one.
		 * With sections of 2 and 3 rows, position 4 skips the first section (size 3), becomes 1,
		 * and returns the second adapter's item 0. Positions past the end give null.
		 */
		public Object getItem(int position) {
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;
				if (position == 0) {
					return section;
				}
				if (position < size) {
					return adapter.getItem(position - 1);
				}
				position -= size;
			}
			return null;

		}

		/**
		 * One type for headers plus every type of every child adapter.
		 */
		public int getViewTypeCount() {
			int total = 1;
			for (Adapter adapter : sections.values()) {
				total += adapter.getViewTypeCount();
			}
			return total;
		}

		/**
		 * Shifts each child's types by 1 plus the type counts of the sections before it, so child
		 * rows never take header type 0. Positions past the end give -1.
		 */
		public int getItemViewType(int position) {
			int type = 1;
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;
				if (position == 0) {
					return TYPE_SECTION_HEADER;
				}
				if (position < size) {
					return type + adapter.getItemViewType(position - 1);
				}
				position -= size;
				type += adapter.getViewTypeCount();
			}
			return -1;

		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Header rows cannot be clicked or selected.
		 */
		public boolean isEnabled(int position) {
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Header rows use headers with the section's index, and other rows use the child's own
		 * getView. The list reuses views by the type that getItemViewType reports.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;
				if (position == 0) {
					return headers.getView(sectionnum, convertView, parent);
				}
				if (position < size) {
					return adapter.getView(position - 1, convertView, parent);
				}
				position -= size;
				sectionnum++;
			}
			return null;
		}

		public List<Event> getFilteredUsersList() {
			return filter_retailers;
		}

		public void setFilteredUsersList(List<Event> filteredUsersList) {
			this.filter_retailers = filteredUsersList;
		}

		/**
		 * Builds 27 one-character strings, A to Z and then #.
		 */
		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		/**
		 * Scans down from the requested index to 0 and returns the first row whose Event name's
		 * first character matches that index's letter through StringUtils.match. For index 0 it
		 * tests the digits 0 to 9 instead. It returns 0 when nothing matches. Each getItem call
		 * walks the sections, so the cost grows with the square of the row count.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {

						for (int k = 0; k <= 9; k++) {
							if (getItem(j) instanceof Event && StringUtils
									.match(String.valueOf(((Event) getItem(j))
											.getName().charAt(0)), String
											.valueOf(k))) {
								return j;
							}
						}
					} else {
						if (getItem(j) instanceof Event && StringUtils.match(
								String.valueOf(((Event) getItem(j)).getName()
										.charAt(0)), String
										.valueOf(mSections.charAt(i)))) {
							return j;
						}
					}
				}
			}

			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position reports section 0.
			return 0;
		}

	}
}
