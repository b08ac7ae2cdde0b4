/*
 * Shows the list of amenities fetched from the web service. onCreate sets the layout and header,
 * then starts LoadAmenitiesMenuTask. The task shows a progress dialog and fetches the list off the
 * UI thread into the shared amenities field. On completion it either fills the ListView through
 * AmenitiesAdapter or shows the service's error message. A null or empty list opens a message with
 * id 5, and onDialogFinished closes the screen when dialogId is 5.
 */
package com.galbenix.ui.amenities;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.model.AmenityXml;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.adapter.AmenitiesAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class AmenitiesMenuActivity extends DefaultGeneralActivity {
	
	private List<AmenityXml> amenities;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.vendor_list);
		initGUI();
		if(loadExtras()){
			new LoadAmenitiesMenuTask().execute((Void[])null);
		}
	}
	
	/**
	 * Always returns true, so onCreate always starts the load.
	 */
	private boolean loadExtras(){
		return true;
	}

	protected void initGUI() {
		setTitle("Amenities");
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);
	}

	protected void updateGUI() {
		// A fetch that returned null lands here too, because the exception path in onPostExecute
		// never calls this method.
		if(amenities == null || amenities.isEmpty()){
			showMessageDialog("No data", "No amenities available", 5);
		} else {
			ListAdapter adapter = new AmenitiesAdapter(this, amenities);
			((ListView) getContent()).setAdapter(adapter);
		}
	}

	@Override
	public void onDialogFinished(DialogInterface dialog, int buttonId) {
		if(dialogId == 5){
			finish();
		} else {
			super.onDialogFinished(dialog, buttonId);
		}
	}
	
	private class LoadAmenitiesMenuTask extends AsyncTask<Void, Void, Void>{

		/**
		 * Holds the failure caught on the background thread so onPostExecute, on the UI thread,
		 * can report it; null means the fetch succeeded.
		 */
		private ResponseException e;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Getting Amenities...");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try{
				// Runs on the background thread and writes the outer field that updateGUI reads
				// later in onPostExecute.
				amenities = WebServiceStub.getInstance(getApplicationContext()).getAmenitiesList();
			}
			catch(ResponseException e){
				this.e = e;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(e == null){
				dismissProgressDialog();
				updateGUI();
			} else {
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error), e.getSmpkStatusMessage());
			}
		}
		
	}
	
}
