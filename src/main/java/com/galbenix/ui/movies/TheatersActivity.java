/*
 * Shows the movie theaters near a zip code on a date, in a list fed by MovieTheatersAdapter. The
 * web service comes from the shared WebServiceStub instance. If its movie database is already
 * loaded the list is filled at once. Otherwise LoadDatabaseTask loads the database for the zip
 * code and date in the background behind a progress dialog, then fills the list or shows the error
 * message.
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
import com.galbenix.model.movies.MovieTheater;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.adapter.MovieTheatersAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class TheatersActivity extends DefaultGeneralActivity
{
	private String zipcode;
	private long date;
	private WebService service;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		service = WebServiceStub.getInstance(getApplicationContext());

		setContentResource(R.layout.vendor_list);
		setDefaultHeader("Theaters", true, true);
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

		initGUI();
		// Without both extras nothing loads and the list stays empty.
		if (loadExtras() == true)
		{
			if (service.isMoviesDatabaseLoaded() == true)
				updateGUI();
			else
				new LoadDatabaseTask().execute();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private boolean loadExtras()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			zipcode = intent.getStringExtra("zip");
			date = intent.getLongExtra("date", -1);
		}

		// -1 is the default read back by getLongExtra, so it means the date extra was missing.
		return zipcode != null && date != -1;
	}

	private void initGUI()
	{
	}

	private void updateGUI()
	{
		List<MovieTheater> theaters = service.getMovieTheaters();
		// The adapter also receives the zip code and date along with the theaters.
		ListAdapter adapter = new MovieTheatersAdapter(this, theaters, zipcode, date);

		getListView().setAdapter(adapter);
	}

	private ListView getListView()
	{
		// The content root of the vendor_list layout is cast directly, so it must be a ListView.
		return (ListView) getContent();
	}

	private class LoadDatabaseTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgressDialog("Getting Movies Info");
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// A null result means success; any other value is the service's status message to
			// show.
			String error = null;

			try
			{
				service.loadMoviesDatabase(zipcode, date);
			}
			catch (ResponseException ex)
			{
				error = ex.getSmpkStatusMessage();
			}

			return error;
		}

		/**
		 * Runs on the UI thread, so updateGUI can safely change the views here.
		 */
		protected void onPostExecute(String error)
		{
			super.onPostExecute(error);

			if (error == null)
			{
				updateGUI();
				dismissProgressDialog();
			}
			else
			{
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error), error);
			}
		}
	}
}
