/*
 * Shows flower price ranges in a grid. It first loads the flowers database from the web service
 * when the service reports it as not yet loaded. onCreate binds the shared service instance and
 * the layout. onResume then either fills the grid at once or starts LoadDatabaseTask, which fills
 * the grid or shows the error text when it finishes on the UI thread.
 */
package com.galbenix.ui.flowers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.flowers.PriceRange;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.adapter.FlowerPricesAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class PricesActivity extends DefaultGeneralActivity
{
	/**
	 * Set once in onCreate and read by onResume, updateGUI and the background task, so onCreate
	 * must run before any of them.
	 */
	private WebService service;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		service = WebServiceStub.getInstance(getApplicationContext());
		setContentResource(R.layout.vendor_grid);
		initGUI();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return to the foreground, so once the service reports the database as
		// loaded, later resumes only rebuild the adapter.
		if (service.isFlowersDatabaseLoaded())
			updateGUI();
		else
			new LoadDatabaseTask().execute();
	}
	
	private void initGUI()
	{
		setDefaultHeader("Shop by Price", true, false);
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
	}
	
	private void updateGUI()
	{
		List <PriceRange> prices = service.getFlowerPrices();
		ListAdapter adapter = new FlowerPricesAdapter(this, prices);
		getListView().setAdapter(adapter);
	}
	
	/**
	 * Assumes the content view is a GridView, as given by the vendor_grid layout set in onCreate;
	 * any other content view makes this cast throw ClassCastException.
	 */
	private GridView getListView()
	{
		return (GridView) getContent();
	}
	
	private class LoadDatabaseTask extends AsyncTask
	 <Void, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgressDialog("Getting Flowers Info");
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// Stays null on success, so null is the success signal to onPostExecute; a
			// ResponseException becomes its status message instead of propagating.
			String errorMessage = null;
			try
			{
				service.loadFlowersDatabase();
			} catch (ResponseException exc)
			{
				errorMessage = exc.getSmpkStatusMessage();
			}
			return errorMessage;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Both branches close the progress dialog, but only success touches the grid, so a
			// failed load leaves the grid as it was.
			if (result == null)
			{
				updateGUI();
				dismissProgressDialog();
			} else
			{
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error), result);
			}
		}
		
	}
	
}
