/*
 * Screen that lists deliveries fetched from the web service. onCreate sets up the list layout and
 * header, then starts LoadDeliveriesTask, which shows a progress dialog, fetches on a worker
 * thread and fills the list on the UI thread. An empty result shows a dialog whose dismissal
 * closes the screen.
 */
package com.galbenix.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.model.Delivery;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.adapter.DeliveriesAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class DeliveriesActivity extends DefaultGeneralActivity {
	
	private List<Delivery> deliveries;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The content resource must be set in initGUI before getContent() can be given its
		// background.
		initGUI();
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
		
		// loadExtras is a hook for subclasses; here it always returns true, so loading always
		// starts.
		if(loadExtras()) {
			new LoadDeliveriesTask().execute((Void[])null);
		}
	}
	
	protected void initGUI() {
		setContentResource(R.layout.vendor_list);
		setDefaultHeader(getResources().getString(R.string.deliveries_title), true, true);	
	}
	
	protected void updateGUI() {
		if(deliveries == null || deliveries.isEmpty()) {
			// Both null and an empty list count as no data; id 5 tags this dialog so
			// onDialogFinished finishes the activity when it closes.
			showMessageDialog("No data", "No deliveries available", 5);
		} else {
			ListView listView = (ListView) getContent();
			listView.setAdapter(new DeliveriesAdapter(this, deliveries));
		}
	}
	
	protected boolean loadExtras() {
		return true;
	}
	
	@Override
	public void onDialogFinished(DialogInterface alertDialog, int result) {
		if(dialogId == 5) {
			finish();
		} else {
			super.onDialogFinished(alertDialog, result);
		}
	}
	
	private class LoadDeliveriesTask extends AsyncTask<Void, Void, Void> {
			
		private ResponseException e;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getResources().getString(R.string.deliveries_title),
					getResources().getString(R.string.loading_deliveries));
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				// Written on the worker thread and read in updateGUI only after onPostExecute runs
				// on the UI thread.
				deliveries = WebServiceStub.getInstance(getApplicationContext()).getDeliveries();
			} catch (ResponseException e) {
				this.e = e;
			}			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On failure the progress dialog is replaced by the error text and the screen stays
			// open with an empty list.
			if(e == null) {
				dismissProgressDialog();
				updateGUI();
			} else {
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error), e.getSmpkStatusMessage());
			}
		}
		
	}

}
