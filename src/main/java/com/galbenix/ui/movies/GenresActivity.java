/*
 * Shows the movie genres for the zip code and date passed in the launching intent. onCreate reads
 * the extras first. If the shared web service already holds movie data, it fills the list at once.
 * Otherwise it starts LoadDatabaseTask, which loads the data off the UI thread and then fills the
 * list or reports an error. If either extra is missing, nothing is loaded and the list stays
 * empty.
 */
package com.galbenix.ui.movies;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.movies.MovieGenre;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.adapter.MovieGenresAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class GenresActivity extends DefaultGeneralActivity {

	private WebService	service;
	
	private String zipcode;
	private long date;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = WebServiceStub.getInstance(getApplicationContext());
		this.setContentResource(R.layout.vendor_list);
		this.setDefaultHeader("Movie Genres", true, true);
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
		
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
		initGUI();
		if(loadExtras()){
			if(service.isMoviesDatabaseLoaded()){
				updateGUI();
			} else {
				new LoadDatabaseTask().execute();
			}
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Reads the "zip" and "date" extras, with -1 marking a missing date. The result is true only
	 * when both were supplied.
	 */
	private boolean loadExtras(){
		Intent intent = getIntent();
		if ( intent != null ) {
			zipcode = intent.getStringExtra( "zip" );
			date = intent.getLongExtra( "date", -1 );
		}
		return zipcode != null && date != -1;
	}

	private void initGUI(){
		
	}
	
	/**
	 * Reached only after isMoviesDatabaseLoaded returned true or after the load task succeeded.
	 * The adapter also receives zipcode and date alongside the genres.
	 */
	private void updateGUI() {
		List<MovieGenre> genres = service.getMovieGenres();
		ListAdapter adapter = new MovieGenresAdapter( this, genres, zipcode, date);
		getListView().setAdapter( adapter );
	}

	private ListView getListView(){
		return (ListView) getContent();
	}
	
		
	private class  LoadDatabaseTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog( "Getting Movies Info" );
		}

		/**
		 * Returns null on success, or the service's status message when a ResponseException is
		 * thrown. onPostExecute uses that to choose between filling the list and showing an error.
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
			if (result == null) {
				GenresActivity.this.updateGUI();
				GenresActivity.this.dismissProgressDialog();
			}
			else {
				GenresActivity.this.dismissProgressDialog();
				GenresActivity.this.showMessageDialog(getResources().getString(R.string.error),result);
			}
		}
		
	}

}
