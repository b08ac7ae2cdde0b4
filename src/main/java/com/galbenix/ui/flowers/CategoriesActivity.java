/*
 * Shows the flower product categories as a list, first loading the shared flowers database if the
 * service reports it is not loaded. onCreate fetches the WebService singleton and sets up the list
 * layout. onResume then either fills the list at once or runs LoadDatabaseTask, which loads on a
 * background thread and fills the list from onPostExecute on the UI thread.
 */
package com.galbenix.ui.flowers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.flowers.FlowerCategory;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.adapter.FlowerCategoriesAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class CategoriesActivity extends DefaultGeneralActivity {

	/**
	 * Assigned in onCreate, before onResume or the task can read it.
	 */
	private WebService service;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = WebServiceStub.getInstance(getApplicationContext());
		setContentResource(R.layout.vendor_list);
		initGUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so a database already loaded by another flowers screen is
		// reused without a new request.
		if(service.isFlowersDatabaseLoaded())
			updateGUI();
		else
			new LoadDatabaseTask().execute();
	}

	private void initGUI() {
		setDefaultHeader("Shop by Product", true, false);		
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));	
	}
	
	private void updateGUI() {
		List<FlowerCategory> categories = service.getFlowerCategories();
		ListAdapter adapter = new FlowerCategoriesAdapter(this, categories);
		// A fresh adapter replaces the previous one, so repeated resumes show the current
		// categories rather than adding to them.
		getListView().setAdapter(adapter);
	}
	
	private ListView getListView() {
		// The vendor_list layout's content view must be a ListView or this cast throws.
		return (ListView)getContent();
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
				// A null return means success; on ResponseException the server status message is
				// returned instead and shown as an error.
				service.loadFlowersDatabase();
				return null;
			} catch (ResponseException e) {
				return e.getSmpkStatusMessage();
			}
		}
		
		@Override
		protected void onPostExecute(String errorMessage) {
			super.onPostExecute(errorMessage);
			// On failure the list is left unfilled and only the error dialog appears.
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
