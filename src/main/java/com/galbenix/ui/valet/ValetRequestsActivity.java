/*
 * Lists the user's valet vehicles that have a pending request and opens the camera screen for the
 * request of a tapped vehicle. onCreate reads the ValetService from the launching intent and
 * starts LoadVehicleRequestsTask only when one is present. That task fetches all vehicle requests
 * from the web service in the background and matches them against the vehicles cached in the user
 * details, filling listVehicleRequest and listVehicle. Back on the UI thread, updateGUI binds
 * listVehicle to the list and uses listVehicleRequest to resolve clicks, so it must run only after
 * the task has filled both lists.
 */
package com.galbenix.ui.valet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.lang.UserDetails;
import com.galbenix.model.ResponseException;
import com.galbenix.model.valet.ValetService;
import com.galbenix.model.valet.Vehicle;
import com.galbenix.model.valet.VehicleRequest;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.adapter.ValetVehiclesAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ValetRequestsActivity extends DefaultGeneralActivity {
	
	/**
	 * Every request returned by the web service, not only those matched to a vehicle; null until
	 * the load task assigns it.
	 */
	private List<VehicleRequest> listVehicleRequest;
	/**
	 * Vehicles shown in the list, one entry per matched request in request order; list positions
	 * index this list.
	 */
	private List<Vehicle> listVehicle;
	
	private ValetService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.vendor_list);

		initGUI();
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
		if(loadExtras()) {
			new LoadVehicleRequestsTask().execute((Void[]) null);
		}
	}
	
	private void initGUI() {
		setDefaultHeader("Pending Requests", true, true);

		getListView().setSelector(android.R.drawable.list_selector_background);
	}
	
	private boolean loadExtras() {
		Intent intent = getIntent();
		if(intent!=null) {
			this.service = (ValetService) intent.getParcelableExtra("valetService");
		}
		// A missing intent or extra leaves service null, and onCreate then never starts the load.
		return this.service !=null;
	}
	
	private void updateGUI() {
		if(this.listVehicleRequest!=null) {
			ListAdapter adapter = new ValetVehiclesAdapter(this, this.listVehicle, this.service);
			ListView listview = getListView();
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					// position indexes listVehicle because that same list backs the adapter.
					Vehicle itemVehicle = listVehicle.get(position);
					VehicleRequest item = null;
					// find the pending request belonging to the clicked vehicle
					for (VehicleRequest va : listVehicleRequest) {
						// Vehicle ids are numeric while request vehicle ids are strings, so the id
						// is converted before comparing; listVehicle holds only vehicles that
						// matched a request by this same test, so a match is found.
						if(va.getVehicleId().equals(String.valueOf(itemVehicle.getId()))) {
							item = va;
							break;
						}
					}
					Intent intent = new Intent(ValetRequestsActivity.this, ValetCameraActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("vehicleRequest", item);
					startActivity(intent);
				}
			});
		}
	}
	
	private ListView getListView() {
		return (ListView) getContent();
	}
	
	private static final String LOG_TAG = ValetRequestsActivity.class.getName();
	private class LoadVehicleRequestsTask extends AsyncTask<Void, Void, Void> {

		private ResponseException e;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Getting Requests Info");
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				ValetRequestsActivity.this.listVehicleRequest = WebServiceStub.getInstance(
						ValetRequestsActivity.this.getApplicationContext()).getVehicleRequests();

				UserDetails user = getTC2Application().getStorage().getUserDetails();
				
				List<VehicleRequest> vr = new ArrayList<VehicleRequest>();
				listVehicle = new ArrayList<Vehicle>();
				// Without cached user details no vehicle can match, so the list ends up empty
				// rather than failing.
				List<Vehicle> vs = user != null ? Arrays.asList(user.getValetVehicles()) : new ArrayList<Vehicle>();
				// keep only the user's vehicles that have a pending request
				for (VehicleRequest vehicleRequest : listVehicleRequest) {
					for (Vehicle vehicle : vs) {
						if(vehicleRequest.getVehicleId().equals(String.valueOf(vehicle.getId()))) {
							listVehicle.add(vehicle);
							Log.d(LOG_TAG, " Add new item in list: "+vehicle.getId());
							break;
						}
					}
				}
			} catch (ResponseException e) {
				// The exception is kept for onPostExecute, which runs on the UI thread and shows
				// its status message instead of updating the list.
				this.e = e;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(this.e==null) {
				updateGUI();
				dismissProgressDialog();
			} else {
				dismissProgressDialog();
				showMessageDialog(
						ValetRequestsActivity.this.getResources().getString(R.string.error), this.e.getSmpkStatusMessage());
			}
		}
	}
}
