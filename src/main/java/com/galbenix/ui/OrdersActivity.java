/*
 * Fetches the orders through the web service in LoadOrdersTask, behind a progress dialog, and
 * binds them to the content ListView with OrdersAdapter. A ResponseException is kept by the task
 * and shown in a dialog titled "Order History" after the progress dialog closes.
 */
package com.galbenix.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.model.Order;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.adapter.OrdersAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class OrdersActivity extends DefaultGeneralActivity {

	private List<Order> orders;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentResource(R.layout.vendor_list);

		initGUI();

		if (loadExtras()) {
			new LoadOrdersTask().execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private boolean loadExtras() {

		// Always true, so the orders load starts on every creation.
		return true;
	}

	private void initGUI() {

		setDefaultHeader("Order History", true, true);

		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

	}

	private void updateGUI() {

		// A null or empty result leaves the list without an adapter.
		if (orders != null && !orders.isEmpty()) {

			ListAdapter adapter = new OrdersAdapter(this, orders);
			getListView().setAdapter(adapter);

		}

	}

	private ListView getListView() {
		return (ListView) getContent();
	}

	private class LoadOrdersTask extends AsyncTask<Void, Void, Void> {

		private ResponseException e;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgressDialog("Getting Orders Info");

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// This runs on the worker thread; the result is read by updateGUI on the UI thread
				// in onPostExecute.
				orders = WebServiceStub.getInstance(getApplicationContext()).getOrders();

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
				showMessageDialog("Order History", e.getSmpkStatusMessage());
				
			}
			
		}
	}

}
