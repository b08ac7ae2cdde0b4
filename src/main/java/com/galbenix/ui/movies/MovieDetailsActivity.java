/*
 * Shows one movie's image, running time, genre, rating and synopsis, with a Show times button that
 * opens ShowTimesActivity. The footer and the rating background are set up before the extras are
 * read. The header and texts are filled only when both a movie and a date came with the intent.
 * The theater extra is optional and is passed on as received, possibly null.
 */
package com.galbenix.ui.movies;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.movies.Movie;
import com.galbenix.model.movies.MovieTheater;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.tools.MyButton;
import com.galbenix.ui.utils.ImageLoaderHelper;

public class MovieDetailsActivity extends DefaultGeneralActivity
{
	private Movie movie;
	private MovieTheater theater;

	private long date;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		this.setContentResource( R.layout.movie_details );
		this.setFooterResource( R.layout.default_footer );

		this.initContent();

		getContent().setBackgroundDrawable( DrawableSelector.getStaticBackground( this ) );

		if ( this.loadExtras() )
		{
			this.updateContent();
		}
	}

	/**
	 * The date uses -1 as its missing marker. Theater is not checked, so an intent without a
	 * theater still counts as valid.
	 */
	private boolean loadExtras()
	{
		final Intent intent = getIntent();

		if ( intent != null )
		{
			this.movie = (Movie) intent.getParcelableExtra( "movie" );
			this.date = intent.getLongExtra( "date", -1 );
			this.theater = (MovieTheater) intent.getParcelableExtra( "theater" );
		}
		return this.movie != null && this.date != -1;
	}

	private void initContent()
	{
		this.setFooter();
		final ImageView image = (ImageView) this.findViewById( R.id.movie_details_image );

		View rating = this.findViewById( R.id.movie_details_rating );

		rating.setBackgroundDrawable( DrawableSelector.getMovieRating( this ) );
	}

	/**
	 * Assumes loadExtras returned true, so movie is non-null here.
	 */
	protected void updateContent()
	{
		this.setDefaultHeader( this.movie.getTitle(), true, true );

		getContent().setBackgroundDrawable( DrawableSelector.getStaticBackground( this ) );

		ImageLoaderHelper.displayImageAsBackground( this.movie.getPhotos(),
				(ImageView) this.findViewById( R.id.movie_details_image ) );

		TextView view = (TextView) this.findViewById( R.id.movie_details_running_time );
		view.setText( this.movie.getRunningTime() );

		view = (TextView) this.findViewById( R.id.movie_details_genre );
		view.setText( this.movie.getGenre() );

		view = (TextView) this.findViewById( R.id.movie_details_rating );
		view.setText( this.movie.getRating() );

		view = (TextView) this.findViewById( R.id.movie_details_description );
		view.setText( this.movie.getSynopsis() );
	}

	public void setFooter()
	{

		// Clears whatever the footer layout placed in the container, so it holds only the
		// right-aligned Show times button.
		LinearLayout container = (LinearLayout) this.findViewById( FOOTER_CONTENT_MANAGER );

		container.setGravity( Gravity.RIGHT );

		container.removeAllViews();

		MyButton showtimes;

		showtimes = new MyButton( this );
		showtimes.setText( "Show times" );
		// The listener reads movie, date and theater when tapped, not when created, so it sees the
		// values loadExtras stored after initContent ran. The date is sent under the key
		// "showDate", not "date".
		showtimes.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Intent intent = new Intent( MovieDetailsActivity.this, ShowTimesActivity.class );
				intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
				intent.putExtra( "movie", movie );
				intent.putExtra( "showDate", date );
				intent.putExtra( "theater", theater );

				startActivity( intent );
			}
		} );
		container.addView( showtimes );

	}

}
