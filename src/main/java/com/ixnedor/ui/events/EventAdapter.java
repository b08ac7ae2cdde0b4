/*
 * Fills an events list in which each row shows the event name and a shortened description, both
 * parsed as HTML. Tapping a row starts the event details screen with the whole Event as the
 * EVENT_DATA extra. Rows are recycled through a view holder stored in each view's tag, and
 * refreshData swaps in a new list and redraws.
 */
package com.ixnedor.ui.events;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.model.Event;

import java.util.ArrayList;
import java.util.List;

/***
 * Adapter for populating the list of Events.
 */
public class EventAdapter extends BaseAdapter {

	private List<Event> events = new ArrayList<Event>();
	private LayoutInflater mInflater;
	private Activity context;
	private Typeface myTypeface;
	 /**
	  * When true, the divider shows under every row, including the last. The change only takes
	  * effect on the next redraw, since setSearch does not notify.
	  */
	 private boolean isSearch = false;

	public EventAdapter(Activity context, List<Event> events) {
		this.events = events;
		this.context = context;
		this.myTypeface = Typeface.createFromAsset(context.getAssets(), context.getResources()
				.getString(R.string.custom_font_1));
		mInflater = LayoutInflater.from(context);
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
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// Inflating with the parent but without attaching lets the row take its layout params
			// from the list.
			convertView = mInflater.inflate(R.layout.event_list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Event event = events.get(position);

		holder.headline.setVisibility(View.VISIBLE);
		holder.article.setVisibility(View.VISIBLE);

		// Example: with five events, position 4 hides its divider unless search mode is on;
		// positions 0 to 3 always show it.
		if ((events.size() - 1) == position && !isSearch) {
			holder.separator
					.setVisibility(View.GONE);
		} else {
			holder.separator
					.setVisibility(View.VISIBLE);
		}

		if (event.getName() != null) {
			holder.headline.setText(Html.fromHtml(event.getName()));
		} else {
			holder.headline.setText("");
		}

		// Longer descriptions are cut to their first 149 characters before HTML parsing; for
		// example, a 300-character text shows characters 0 to 148.
		if (event.getDescripion() != null) {
			String description = event.getDescripion();
			if (description.length() > 150) {
				description = description.substring(0, 149);
			}
			
			holder.article.setText(Html.fromHtml(description));
		} else {
			holder.article.setText("");
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, EventDetailsScreen.class);
				i.putExtra("EVENT_DATA", event);
				context.startActivity(i);
			}
		});

		return convertView;
	}

	public void refreshData(List<Event> list) {
		// The adapter keeps the given list itself, so later changes to that list show up on the
		// next redraw.
		events = list;
		notifyDataSetChanged();
	}
	
	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}

	/**
	 * Built once per inflated row, so the font is applied here and not on each bind.
	 */
	class ViewHolder {
		TextView headline;
		TextView article;
		ImageView separator;
		
		public ViewHolder(View v) {
			headline = (TextView) v.findViewById(R.id.default_list_item_title);
			separator = (ImageView) v.findViewById(R.id.tvSeperator);
			article = (TextView) v.findViewById(R.id.default_list_item_message);
			headline.setTypeface(myTypeface);
			article.setTypeface(myTypeface);
		}
	}
}
