/*
 * Loads the tracking history for the order whose uuid arrives in the "orderUuid" extra and lists
 * it with OrderHistoriesAdapter. The request runs in LoadOrderHistoriesTask, off the UI thread,
 * behind a progress dialog. On success the list is bound; on a ResponseException an error dialog
 * shows its status message. Without the extra, no request is made.
 */
package com.galbenix.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.model.OrderHistory;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.adapter.OrderHistoriesAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class OrderHistoryActivity extends DefaultGeneralActivity {

	private String orderUuid;
	
	private List<OrderHistory> orderHistories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentResource(R.layout.vendor_list);

		initGUI();

		if (loadExtras()) {
			new LoadOrderHistoriesTask().execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private boolean loadExtras() {

		Intent intent = getIntent();

		if (intent != null) {

			orderUuid = intent.getStringExtra("orderUuid");

		}

		return orderUuid!=null;
	}

	private void initGUI() {

		setDefaultHeader("Order Tracking", true, true);

		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

	}

	private void updateGUI() {

		// A null or empty history leaves the list without an adapter.
		if (orderHistories != null && !orderHistories.isEmpty()) {

			ListAdapter adapter = new OrderHistoriesAdapter(this, orderHistories);
			getListView().setAdapter(adapter);

		}

	}

	private ListView getListView() {
		// Assumes the content view inflated from R.layout.vendor_list is a ListView; otherwise the
		// cast throws ClassCastException.
		return (ListView) getContent();
	}

	private class LoadOrderHistoriesTask extends AsyncTask<Void, Void, Void> {

		private ResponseException e;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgressDialog("Getting Order History");

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// This is written on the worker thread and read by updateGUI in onPostExecute, on
				// the UI thread.
				orderHistories = WebServiceStub.getInstance(getApplicationContext()).getOrderHistory(orderUuid);

			} catch (ResponseException e) {

				this.e = e;

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(e==null){
				
				updateGUI();
				dismissProgressDialog();
				
			}else{
				
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error), e.getSmpkStatusMessage());
				
			}
			
		}
	}

}
