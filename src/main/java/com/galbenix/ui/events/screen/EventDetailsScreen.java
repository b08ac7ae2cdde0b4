/*
 * Builds the detail view for one event. execute inflates the layout and looks up its views, then
 * fills them with the event's HTML-formatted name and sub-description. When the image URL looks
 * like a web address, it also starts loading the picture. Construction passes "EVENTS" to
 * TC2Application.trackScreen, and initGUI sets the shared main title to the events string.
 */
package com.galbenix.ui.events.screen;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.Event;
import com.galbenix.ui.DefaultScreen;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.utils.ImageLoaderHelper;

public class EventDetailsScreen extends DefaultScreen {

	private Event event;
	private TextView eventname;
	private TextView eventdescription;
	private ImageView event_image;
	private View seperator;

	private DynamicPageActivity mActivity;

	public EventDetailsScreen(DynamicPageActivity context, Event event) {

		this.event = event;
		this.mActivity = context;
		TC2Application.trackScreen("EVENTS");
	}

	public View execute() {

		// initGUI must run first, since updateGUI writes into the view fields it assigns.
		View rootView = initGUI();
		updateGUI();
		return rootView;
	}

	private View initGUI() {

		DynamicPageActivity.tvMainTitle.setText(R.string.EVENTS);
		View rootview = View.inflate(mActivity, R.layout.event_description, null);

		eventname = (TextView) rootview.findViewById(R.id.event_name);
		eventdescription = (TextView) rootview.findViewById(R.id.event_subdiscription);
		event_image = (ImageView) rootview.findViewById(R.id.event_image);
		seperator = rootview.findViewById(R.id.vertical_view);
		if (DrawableSelector.getTableCellSeperator(mActivity) != null) {
			seperator.setBackgroundDrawable(DrawableSelector.getTableCellSeperator(mActivity));
		}

		setDefaultHeader(mActivity, rootview, null, true, true, false, false);
		return rootview;
	}

	private void updateGUI() {

		// A null name or sub-description shows as empty text rather than leaving the layout's
		// default text.
		eventname.setText(event.getName() != null ? Html.fromHtml(event.getName()) : "");
		eventdescription.setText(event.getSubDiscription() != null ? Html.fromHtml(event.getSubDiscription()) : "");

		if(checkForImageURL(event.getImagUrl())){
			addLazyImage(event_image, event.getImagUrl());
		}
	}
	
	private boolean checkForImageURL(String URL) {
		if (URL != null && !(URL.equalsIgnoreCase(""))) {
			if (URL.startsWith("http") || URL.startsWith("www.")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	protected void addLazyImage(ImageView imageView, CharSequence url) {
		if (imageView != null && url != null) {
			ImageLoaderHelper.displayImage(url.toString(), imageView);
			imageView.setVisibility(View.VISIBLE);
		} else {
			// With a null URL the view is hidden but keeps its space in the layout.
			imageView.setVisibility(View.INVISIBLE);
		}
	}
}
