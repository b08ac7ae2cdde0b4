/*
 * Lists the theaters showing the movie passed in the intent, one row per theater, with its name,
 * address, a notice shown when online ticketing is off, and one button per showtime. onCreate
 * inflates the layout, sets the header and background, and builds the list only when the movie and
 * date extras arrived. updateContent asks the web service for the showtimes, fetches each theater
 * they mention, then groups the showtime buttons under their theater's row. At online-ticketing
 * theaters a button opens TicketSelectionActivity with the movie, date and chosen time.
 */
package com.galbenix.ui.movies;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.movies.Movie;
import com.galbenix.model.movies.MovieTheater;
import com.galbenix.model.movies.ShowTime;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.tools.MyButton;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ShowTimesActivity extends DefaultGeneralActivity
{
	/**
	 * -1 is also the default read back by getLongExtra, so it stands for "no date given".
	 */
	private long showDate = -1;
	private Movie movie;
	private MovieTheater theater;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.movie_showtimes_list);
		initContent();
		// The theater extra is optional; it is passed to the showtime query as it is, possibly
		// null.
		if (loadExtras() == true)
			updateContent();

	}

	private boolean loadExtras()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			movie = intent.getParcelableExtra("movie");
			showDate = intent.getLongExtra("showDate", -1);
			theater = intent.getParcelableExtra("theater");
		}

		return movie != null && showDate != -1;
	}

	private void initContent()
	{
		setDefaultHeader("Show Times", true, true);
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
	}

	protected void updateContent()
	{

		List<ShowTime> showTimes = WebServiceStub.getInstance(getApplicationContext()).getMovieShowTimes(movie.getMovieId(), theater);

		// Keyed by theater id, so each theater is fetched once and rows come out in ascending id
		// order; showtimes at theaters 7, 3, 7 give two lookups and rows for 3 then 7.
		Map<Integer, MovieTheater> theaters = new TreeMap<Integer, MovieTheater>();
		for (ShowTime showTime : showTimes)
		{
			if (theaters.containsKey(showTime.getTheaterId()) == false)
			{
				MovieTheater theater = WebServiceStub.getInstance(getApplicationContext()).getMovieTheater(showTime.getTheaterId());
				theaters.put(theater.getId(), theater);
			}
		}

		ViewGroup listView = (ViewGroup) findViewById(R.id.movie_showtimes_list);
		Drawable drawable = DrawableSelector.getVendorListItem(this);

		for (MovieTheater theater : theaters.values())
		{
			ViewGroup view = (ViewGroup) View.inflate(this, R.layout.movie_show_time, null);

			view.setBackgroundDrawable(drawable);

			TextView nameView = (TextView) view.findViewById(R.id.movie_show_time_title);
			nameView.setText(theater.getName());

			TextView locationView = (TextView) view.findViewById(R.id.movie_show_time_location);
			locationView.setText(theater.getAddress());

			TextView availableView = (TextView) view.findViewById(R.id.movie_show_time_not_available_text);
			// INVISIBLE hides the notice but keeps its space, so rows keep the same height either
			// way.
			if (theater.isOnlineTicketing() == true)
				availableView.setVisibility(View.INVISIBLE);
			else
				availableView.setVisibility(View.VISIBLE);
			ViewGroup buttonsView = (ViewGroup) view.findViewById(R.id.movie_show_time_button_layout);
			// Each theater row scans the whole showtime list and keeps only the entries whose
			// theater id matches.
			for (final ShowTime showTime : showTimes)
			{
				if (showTime.getTheaterId() == theater.getId())
				{
					Button buttonShowTime = new MyButton(this);
					buttonShowTime.setText(showTime.getShowTime());
					// At theaters without online ticketing the button gets no listener, so tapping
					// it does nothing.
					if (theater.isOnlineTicketing() == true)
					{
						buttonShowTime.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// These extra keys are the ones TicketSelectionActivity.loadExtras
								// reads; it needs all four to load prices.
								Intent intent = new Intent(ShowTimesActivity.this, TicketSelectionActivity.class);
								// CLEAR_TOP: if a TicketSelectionActivity is already in the task,
								// the activities above it are closed instead of stacking another
								// copy.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("theaterId", showTime.getTheaterId());
								intent.putExtra("movie", movie);
								intent.putExtra("showDate", showDate);
								intent.putExtra("showTime", showTime.getShowTime());
								startActivity(intent);
							}
						});
					}

					buttonsView.addView(buttonShowTime);
				}
			}

			listView.addView(view);
		}
	}

}
