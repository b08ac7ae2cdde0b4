/*
 * Lists movies as rows built by hand inside a plain ViewGroup, optionally narrowed by the genre
 * and theater extras, and opens MovieDetailsActivity for the tapped movie. Like the genres screen,
 * it shows the list at once when the web service already holds movie data. Otherwise it loads the
 * data through LoadDatabaseTask using the zip code and date. Each row's click handler forwards the
 * movie, the date and the same theater this screen received.
 */
package com.galbenix.ui.movies;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.movies.Movie;
import com.galbenix.model.movies.MovieGenre;
import com.galbenix.model.movies.MovieTheater;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class MoviesActivity extends DefaultGeneralActivity {

	private MovieGenre genre;
	private MovieTheater theater;
	
	private WebService service;
	
	private String zipcode;
	private long date;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		service = WebServiceStub.getInstance( getApplicationContext() );
		this.setContentResource( R.layout.default_list );
		this.setDefaultHeader( "Movies", true, true );
		getContent().setBackgroundDrawable( DrawableSelector.getStaticBackground( this ) );
		initGUI();

		getContent().setBackgroundDrawable( DrawableSelector.getStaticBackground( this ) );

		if(loadExtras()){
			if(service.isMoviesDatabaseLoaded()){
				updateGUI();
			} else {
				new LoadDatabaseTask().execute();
			}
		}		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	private void initGUI(){
	}
	
	
	/**
	 * Clears the container before rebuilding, so a second call leaves no rows from an earlier
	 * list. Each row then comes from getRowView at its index, in list order.
	 */
	public void updateGUI(){
		getListView().removeAllViews();
		final List<Movie> movies = service.getMovies(genre, theater);
		Drawable itemBackg = DrawableSelector.getVendorListItem( this );
		
		for(int i=0; i<movies.size(); ++i) {
			View itemView = getRowView(i);
			itemView.setBackgroundDrawable(itemBackg);
			final Movie movie = movies.get(i);
			ImageView image = (ImageView) itemView.findViewById( R.id.movie_item_image );
			addLazyImage( image, movie.getPhotos() );

			
			TextView view = (TextView) itemView.findViewById( R.id.movie_item_title );
			view.setText(movie.getTitle());

			view = (TextView) itemView.findViewById( R.id.movie_item_rating );
			view.setText(movie.getRating());
			
			view = (TextView) itemView.findViewById( R.id.movie_item_running_time );
			view.setText(movie.getRunningTime());

			view = (TextView) itemView.findViewById( R.id.movie_item_genre );
			view.setText(movie.getGenre());
			
			// Each listener captures its own final movie, so a tap opens the movie shown in that
			// row.
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent( MoviesActivity.this, MovieDetailsActivity.class );
					intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
					intent.putExtra( "movie" , movie );
					intent.putExtra( "date", date );
					intent.putExtra("theater", theater);
					MoviesActivity.this.startActivity( intent );		
				}
			});
		}
	}	
	
	
	/**
	 * Genre and theater may be absent and stay null, and both go to getMovies as they are. Only
	 * zip and date decide validity, with -1 as the missing date.
	 */
	private boolean loadExtras() {
		Intent intent = getIntent();
		
		if(intent != null) {
			zipcode = intent.getStringExtra( "zip" );
			date =  intent.getLongExtra( "date" , -1 );
			genre = intent.getParcelableExtra("genre");
			theater = intent.getParcelableExtra("theater");
		}
		return zipcode != null && date != -1;
	}
	
	private ViewGroup getListView() {
		return (ViewGroup) this.findViewById( R.id.default_list );
	}
	
	/**
	 * Returns the existing child at index, or inflates a movie_item row and inserts it there. The
	 * index must not exceed the current child count, which updateGUI keeps true by asking in order
	 * from zero.
	 */
	private View getRowView( int index ) {
		View rowView = getListView().getChildAt( index );

		if ( rowView == null ) {
			rowView = View.inflate( this, R.layout.movie_item, null );

			ImageView image = (ImageView) rowView.findViewById( R.id.movie_item_image );

			View rating = rowView.findViewById( R.id.movie_item_rating );
			rating.setBackgroundDrawable( DrawableSelector.getMovieRating( this ) );
			
			getListView().addView( rowView, index );
		}

		return rowView;
	}
	
	/**
	 * Shows the image view when a photo value exists. Otherwise it hides the view with GONE, so
	 * the row gives up that space.
	 */
	protected void addLazyImage( ImageView image, CharSequence value ) {
		if ( image != null && value != null ) {
			ImageLoaderHelper.displayImage( value.toString(), image );
			image.setVisibility( View.VISIBLE );
		}
		else {
			image.setVisibility( View.GONE );
		}
	}
	
	private class  LoadDatabaseTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog( "Getting Movies Info" );
		}

		/**
		 * Runs off the UI thread. Null means success, and a string is the error message handed to
		 * onPostExecute.
		 */
		@Override
		protected String doInBackground(Void... arg0) {	
			
			try {
				service.loadMoviesDatabase(zipcode, date);
			} catch (ResponseException exc) {
				return exc.getSmpkStatusMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The list is built before the progress dialog is dismissed. On failure the message
			// goes into an error dialog and the list stays as it was.
			if (result == null) {
				MoviesActivity.this.updateGUI();
				MoviesActivity.this.dismissProgressDialog();
			}
			else {
				MoviesActivity.this.dismissProgressDialog();
				MoviesActivity.this.showMessageDialog(getResources().getString(R.string.error),result);
			}
		}
		
	}	
}
