/*
 * Shows the event list for the last property recorded in storage. execute inflates the layout and
 * reads the cached list for that property. It then either binds the list straight away through
 * EventAdapter or, when the cached list is empty, fetches it in the background with LoadEvents and
 * binds the result when it returns. The list, property UUID and date fields are shared between
 * execute, the task and updateGUI.
 */
package com.galbenix.ui.events.screen;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.Event;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.DefaultScreen;
import com.galbenix.ui.DynamicPageActivity;

import java.util.Calendar;
import java.util.List;

public class EventsScreen extends DefaultScreen {

	private DynamicPageActivity mActivity;
	private String mContentFrameUUID;
	private ListView listEventView;
	private EventAdapter adapter;

	private List<Event> evenlist;
	private String propertyUuid;
	private Calendar date;

	public EventsScreen(DynamicPageActivity mContext, String contentFrameUUID) {

		this.mActivity = mContext;
		this.mContentFrameUUID = contentFrameUUID;
		date = Calendar.getInstance();
		TC2Application.trackScreen("EVENTS");
	}

	public View execute() {

		View RootView = initGUI();
		
		//Read data from storage
		mActivity.getTC2Application();
		GalbenixStorage storage = TC2Application.getStorage();
		propertyUuid = storage.getLastPropertyUuid();
		evenlist = storage.getEventList(propertyUuid);

		// A null list skips the fetch as well; updateGUI then leaves the list view without an
		// adapter.
		if (evenlist != null && evenlist.isEmpty()) {
			new LoadEvents().execute(date);
		} else {
			updateGUI();

		}
		DynamicPageActivity.tvMainTitle.setText(R.string.EVENTS);
		return RootView;
	}

	private View initGUI() {

		View rootView = View.inflate(mActivity, R.layout.events_poster, null);
		setDefaultHeader(mActivity, rootView, null, true, true, false, false);

		listEventView = (ListView) rootView.findViewById(R.id.list_events);
		return rootView;
	}

	public void updateGUI() {

		if (evenlist != null) {
			// A new adapter is made on each call, so a reloaded list replaces the old one
			// entirely.
			adapter = new EventAdapter(mActivity, evenlist, mContentFrameUUID);
			listEventView.setAdapter(adapter);
		}
	}

	class LoadEvents extends AsyncTask<Calendar, Void, Void> {

		private ResponseException ex;

		@Override
		protected void onPreExecute() {

			mActivity.showProgressDialog("Please wait...");
		}

		@Override
		protected Void doInBackground(Calendar... params) {

			// Without a date argument nothing is fetched, and onPostExecute rebinds the list
			// already held.
			if (!(params.length == 0)) {
				Calendar newDate = params[0];
				GalbenixClient client = mActivity.getTC2Application().getClient();

				// This runs off the main thread; onPostExecute reads evenlist after it returns, on
				// the main thread.
				evenlist = client.loadEventList(propertyUuid);
				date = newDate;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			mActivity.dismissProgressDialog();

			if (ex != null) {
				mActivity.showMessageDialog("Error", ex.getSmpkStatusMessage());
			} else {
				updateGUI();
			}
		}
	}

	// Listener that shows the warning dialog
	private View.OnClickListener warningClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mActivity.showDialog(4);
		}
	};
}
