/*
 * Feeds a list with one row per movie theater, showing its name, address and distance, and turns a
 * tap on a row into a launch of MoviesActivity. The zip code and date given to the constructor are
 * shared by every row and are sent along with the tapped theater in the launch intent, under the
 * "zip", "date" and "theater" extras.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.movies.MovieTheater;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.movies.MoviesActivity;

import java.util.List;

public class MovieTheatersAdapter extends BaseAdapter {

	private Context mContext;
	private List<MovieTheater> content;
	private long date;
	private String zipcode;
	
	public MovieTheatersAdapter(Context c, List<MovieTheater> content, String zipcde, long date) {
		mContext = c;
		this.content = content;
		this.zipcode = zipcde;
		this.date = date;
	}

	public int getCount() {
		return content.size();
	}

	public MovieTheater getItem(int position) {
		return content.get(position);
	}

	/**
	 * The row id comes from the theater's hashCode rather than from its position in the list.
	 */
	public long getItemId(int position) {
		return content.get(position).hashCode();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final MovieTheater theater = content.get(position);
		LinearLayout view;
		// A row is inflated and given its list background only when the list offers no recycled
		// row. A recycled row keeps the background it got here, and the cast assumes it came from
		// movie_theaters_item.
		if(convertView == null){
			view = (LinearLayout) View.inflate(mContext, R.layout.movie_theaters_item, null);
			view.setBackgroundDrawable(DrawableSelector.getVendorListItem(mContext));
		} else {
			view = (LinearLayout) convertView;
		}
		
		TextView vendorView = (TextView) view.findViewById(R.id.movie_theaters_list_item_name);
		vendorView.setText(theater.getName());
		
		TextView locationView = (TextView) view.findViewById(R.id.movie_theaters_list_item_location);
		locationView.setText(theater.getAddress());
		
		TextView milesView = (TextView) view.findViewById(R.id.movie_theaters_list_item_miles);
		int miles = theater.getMiles();
		// The plural suffix is added for any count other than one: 1 gives "1 mile", 0 gives "0
		// miles" and 12 gives "12 miles".
		milesView.setText(miles + " mile" + (miles != 1 ? "s" : ""));
		
		// The listener is replaced on every bind, so a recycled row opens the theater it now
		// shows, not the one it was first built for.
		view.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MoviesActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("zip", zipcode);
				intent.putExtra("date", date);
				intent.putExtra("theater", theater);
				mContext.startActivity(intent);
			}
		});
		
		return view;
	}

}
