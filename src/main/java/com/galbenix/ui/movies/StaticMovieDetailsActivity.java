/*
 * Shows one movie's poster, rating badge, runtime, genre, and either its synopsis or a list of
 * times, chosen by two radio buttons. The movie, optional theater and time list all come from
 * intent extras. For this reason onCreate calls loadExtra first: initGUI needs the theater to
 * decide on the ticket button, and updateGUI needs the movie and times. When the theater sells
 * tickets online, a button opens the theater's ticket URL in ModalWebViewActivity.
 * onCheckedChanged shows one text view and hides the other when a radio button becomes checked.
 */
package com.galbenix.ui.movies;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.movies.Movie;
import com.galbenix.model.movies.MovieTheater;
import com.galbenix.model.movies.MovieTime;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.ModalWebViewActivity;
import com.galbenix.ui.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class StaticMovieDetailsActivity extends DefaultGeneralActivity implements CompoundButton.OnCheckedChangeListener
{

	private MovieTheater theater;
	private Movie movie;
	private List<MovieTime> timeList;

	private RadioButton radioButtonDescription;
	private RadioButton radioButtonTime;
	private ImageView imageMovie;
	private TextView textSynopsis;
	private TextView textShowTime;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		loadExtra();
		initGUI();
		// This runs after initGUI, so the static background replaces the window background set
		// there.
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
		updateGUI();
		// This runs after updateGUI, so this string replaces the movie title set there.
		setTitle(getString(R.string.MOVIES));

	}

	protected void loadExtra()
	{
		Intent intent = getIntent();
		movie = intent.getParcelableExtra("movie");
		theater = intent.getParcelableExtra("theater");
		// The list is rebuilt on each load; every element of the "time" extra must be a MovieTime,
		// or the cast below throws ClassCastException.
		timeList = new ArrayList<MovieTime>();

		List<Parcelable> parcelableList = intent.getParcelableArrayListExtra("time");
		for (Parcelable parcelable : parcelableList)
		{
			MovieTime time = (MovieTime) parcelable;
			timeList.add(time);
		}

	}

	protected void initGUI()
	{
		// The layout must be set before the findViewById calls below, which look up views inside
		// it.
		setContentResource(R.layout.movie_static_details);
		setHeaderResource(R.layout.default_header);
		getHeader().setBackgroundDrawable(DrawableSelector.getHeader(this));
		getContent().setBackgroundDrawable(DrawableSelector.getWindowBackground(this));
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);

		imageMovie = (ImageView) findViewById(R.id.imageMovies);
		textSynopsis = (TextView) findViewById(R.id.text_synopsis);
		textShowTime = (TextView) findViewById(R.id.text_show_times);

		radioButtonDescription = (RadioButton) findViewById(R.id.radio_button_description);
		radioButtonTime = (RadioButton) findViewById(R.id.radio_button_show_time);

		// The listeners are registered here, before updateGUI checks the description button, so
		// that first check already sets which text view is visible.
		radioButtonDescription.setOnCheckedChangeListener(this);
		radioButtonTime.setOnCheckedChangeListener(this);

		radioButtonDescription.setBackgroundDrawable(DrawableSelector.getSocialGroupsLeftButton(this));
		radioButtonTime.setBackgroundDrawable(DrawableSelector.getSocialGroupsRightButton(this));

		Button buttonBuyTickets = (Button) findViewById(R.id.button_bay_ticket_online);
		// Without a theater extra there is no ticket button.
		if (theater != null && theater.isOnlineTicketing() == true)
		{
			buttonBuyTickets.setVisibility(View.VISIBLE);
			buttonBuyTickets.setBackgroundDrawable(DrawableSelector.getButton(this));
			buttonBuyTickets.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(StaticMovieDetailsActivity.this, ModalWebViewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The URL is read from the theater when the button is tapped, not when the
					// button is created.
					intent.putExtra("url", theater.getTicketUrl());
					startActivity(intent);
				}
			});
		}
		else
		{
			buttonBuyTickets.setVisibility(View.GONE);
		}
	}

	protected void updateGUI()
	{
		// Without a movie the views keep their layout defaults and no radio button is checked.
		if (movie != null)
		{
			setTitle(movie.getTitle());

			if (movie.getPhotos() != null)
			{
				ImageLoaderHelper.displayImage(movie.getPhotos(), imageMovie);
			}

			TextView textRating = (TextView) findViewById(R.id.text_rating);
			TextView textRuntime = (TextView) findViewById(R.id.text_runtime);
			TextView textGenre = (TextView) findViewById(R.id.text_genre);

			// The rating is shown only as a background image on an empty text view; a rating with
			// no match gives a null background.
			textRating.setBackgroundDrawable(getRatingImage(movie.getRating()));

			textRuntime.setText(movie.getRunningTime());
			textGenre.setText(movie.getGenre());
			textSynopsis.setText(movie.getSynopsis());

			StringBuilder strAllTime = new StringBuilder();
			for (MovieTime time : timeList)
			{
				strAllTime.append(time.getTime());
				// Each time goes on its own line, with a trailing newline after the last one.
				strAllTime.append('\n');
			}

			textShowTime.setText(strAllTime.toString());

			// Checking this fires onCheckedChanged, which shows the synopsis and hides the times
			// list.
			radioButtonDescription.setChecked(true);
		}
	}

	public Drawable getRatingImage(String rating)
	{
		Resources res = getResources();
		// Exact, case-sensitive matches: "PG-13" gets its own image, while "pg" or "NR" fall
		// through to null.
		return rating.equals("R") ? res.getDrawable(R.drawable.movies_rating_r)
				: rating.equals("NC-17") ? res.getDrawable(R.drawable.movies_rating_nc_17)
				: rating.equals("PG-13") ? res.getDrawable(R.drawable.movies_rating_pg_13)
				: rating.equals("PG") ? res.getDrawable(R.drawable.movies_rating_pg)
				: rating.equals("G") ? res.getDrawable(R.drawable.movies_rating_g)
				: null;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Only check events change visibility; an event with isChecked false, from either button,
		// is ignored.
		if (radioButtonDescription.getId() == buttonView.getId() && isChecked)
		{
			textSynopsis.setVisibility(View.VISIBLE);
			textShowTime.setVisibility(View.GONE);
		}
		else if (radioButtonTime.getId() == buttonView.getId() && isChecked)
		{
			textSynopsis.setVisibility(View.GONE);
			textShowTime.setVisibility(View.VISIBLE);
		}
	}
}
