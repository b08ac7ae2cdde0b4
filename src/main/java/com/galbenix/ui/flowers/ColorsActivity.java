/*
 * Shows the available flower colours in a grid, using the same load-then-display path as the
 * category list. onCreate gets the WebService singleton and sets up the grid layout. Each onResume
 * either fills the grid directly or starts LoadDatabaseTask, which loads the flowers database in
 * the background and fills the grid from onPostExecute on the UI thread.
 */
package com.galbenix.ui.flowers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.flowers.FlowerColor;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.adapter.FlowerColorsAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class ColorsActivity extends DefaultGeneralActivity {

	/**
	 * Set in onCreate, before onResume and the task read it.
	 */
	private WebService service;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = WebServiceStub.getInstance(getApplicationContext());
		setContentResource(R.layout.vendor_grid);
		initGUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-checked on each resume, so data loaded by another flowers screen avoids a second
		// load.
		if(service.isFlowersDatabaseLoaded())
			updateGUI();
		else
			new LoadDatabaseTask().execute();
	}
	
	private void initGUI() {
		setDefaultHeader("Flower Color", true, true);
		
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));	
	}
	
	private void updateGUI() {
		List<FlowerColor> colors = service.getFlowerColors();		
		ListAdapter adapter = new FlowerColorsAdapter(this, colors);
		// Replacing the adapter on every call keeps the grid in step with the service's current
		// colour list.
		getListView().setAdapter(adapter);
	}
	
	private GridView getListView() {
		// The vendor_grid layout's content view must be a GridView or this cast throws.
		return (GridView)getContent();
	}
	
	private class LoadDatabaseTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Getting Flowers Info");
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Success is signalled by a null result; a ResponseException turns into its status
				// message string.
				service.loadFlowersDatabase();
				return null;
			} catch (ResponseException e) {
				return e.getSmpkStatusMessage();
			}
		}
		
		@Override
		protected void onPostExecute(String errorMessage) {
			super.onPostExecute(errorMessage);
			// When an error message arrives the grid stays unfilled and an error dialog is shown.
			if(errorMessage == null) {
				updateGUI();
				dismissProgressDialog();
			} else {
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error), errorMessage);
			}				
		}
	}
}
