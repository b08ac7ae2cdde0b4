/*
 * Feeds a list view with one row per event. Each row, new or recycled, gets the event's
 * HTML-formatted name and sub-description, an optional thumbnail and a background shared by all
 * rows. Tapping a row builds an event details screen, slides it into the content frame named by
 * the UUID given at construction, and adds the transition to the shared history.
 */
package com.galbenix.ui.events.screen;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.Event;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.frame.animation.SlidePage2;
import com.galbenix.ui.frame.history.HistoryFramePage;
import com.galbenix.ui.frame.history.HistoryNode;
import com.galbenix.ui.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends BaseAdapter {

	private List<Event> events = new ArrayList<Event>();

	private DynamicPageActivity context;
	private Drawable eventBackground;
	private String contentFrameUUID;
	

	public EventAdapter(DynamicPageActivity mcontext, List<Event> eventlist, String contentFrameUUID) {

		this.events = eventlist;
		this.context = mcontext;
		this.contentFrameUUID = contentFrameUUID;
		// The background is looked up once here, and the same drawable is set on every row's
		// layout.
		eventBackground = DrawableSelector.getEventsDirectoryBackground(this.context);

	}

	@Override
	public int getCount() {

		return events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int arg0) {

		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertedView, ViewGroup parent) {

		// A recycled row keeps its old views; only their content and click listener are replaced
		// below.
		if (convertedView == null) {
			convertedView = View.inflate(context, R.layout.event_list_item, null);
		}
		final Event event = events.get(position);

		// Item's header
		TextView textHeadline = (TextView) convertedView.findViewById(R.id.default_list_item_title);
		textHeadline.setVisibility(View.VISIBLE);

		// Item's Article
		TextView textArticle = (TextView) convertedView.findViewById(R.id.default_list_item_message);
		textArticle.setVisibility(View.VISIBLE);

		// Item's image
		ImageView thumbImage = (ImageView) convertedView.findViewById(R.id.default_list_item_left_icon);
		thumbImage.setVisibility(View.VISIBLE);

		if (event.getName() != null) {
			textHeadline.setText(Html.fromHtml(event.getName()));
		}
		if (event.getSubDiscription() != null) {
			textArticle.setText(Html.fromHtml(event.getSubDiscription()));
		}

		// Only URLs that pass checkForImageURL are loaded. Otherwise the image view is cleared.
		if(thumbImage !=null && checkForImageURL(event.getThumbnail_Url())){
			ImageLoaderHelper.displayImage(event.getThumbnail_Url(),thumbImage);
		} else if (thumbImage != null) {
			thumbImage.setImageDrawable(null);
		}

		LinearLayout event_background = (LinearLayout) convertedView.findViewById(R.id.default_list_item);
		if (eventBackground != null) {
			event_background.setBackgroundDrawable(eventBackground);
		}

		// A new listener is set on each call, so a recycled row opens the event now at its
		// position, not the one it showed before. The details view is built first, SlidePage2
		// shows it and fills historyNode, and only then is the node added to the history.
		convertedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventDetailsScreen screen = new EventDetailsScreen(context, event);
				HistoryNode historyNode = new HistoryNode();
				SlidePage2 slide2 = new SlidePage2(context, contentFrameUUID, null, screen.execute());
				slide2.execute(historyNode);
				HistoryFramePage.getInstance().add(historyNode);
			}
		});
		return convertedView;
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
}
