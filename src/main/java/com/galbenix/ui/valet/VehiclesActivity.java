/*
 * Lists the user's valet vehicles for the ValetService passed in the intent and acts on a tapped
 * vehicle according to that service's id. Vehicles come from the cached user details or, if none
 * are cached, from a LoadUserTask whose result is handed to update. A tap stores the vehicle in
 * requestVehicle. Service 8 asks for confirmation, and when onDialogFinished sees that dialog end
 * with id 3, SendRequestTask sends the vehicle-now request and opens the camera screen with the
 * returned request. Service 9 opens the scheduling screen instead.
 */
package com.galbenix.ui.valet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.galbenix.task.LoadUserTask;
import com.galbenix.task.TaskListener;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.adapter.ValetVehiclesAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.Arrays;
import java.util.List;

public class VehiclesActivity extends DefaultGeneralActivity {

	private ValetService service;
	/**
	 * Set on each tap and read later by SendRequestTask, so it must hold the confirmed vehicle by
	 * the time the dialog finishes.
	 */
	private Vehicle requestVehicle;
	private LoadUserTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.vendor_list);

		initGUI();
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
		if(loadExtras()) {
			updateGUI();
		}
	}

	private void initGUI() {
		setDefaultHeader("Your Vehicles", true, true);

		getListView().setSelector(android.R.drawable.list_selector_background);
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending user load and drops the reference before the activity is torn down.
		if (this.task != null) {
			this.task.cancel(true);
			this.task = null;
		}
		super.onDestroy();
	}

	private boolean loadExtras() {
		Intent intent = getIntent();
		if(intent!=null) {
			this.service = (ValetService) intent.getParcelableExtra("valetService");
		}
		return this.service !=null;
	}

	private void updateGUI() {
		
		UserDetails user = getTC2Application().getStorage().getUserDetails();
		if (user != null) {
			update(Arrays.asList(user.getValetVehicles()));
		} else {
			// user details not cached yet, load them first
			this.task = new LoadUserTask(this, new TaskListener<UserDetails>() {
				@Override
				public void onComplete(UserDetails result) {
					if (result != null) {
						update(Arrays.asList(result.getValetVehicles()));
					}
				}
			});
			this.task.execute();
		}
	}
	
	private void update(final List<Vehicle> list) {
		// A null or empty list shows a dialog with id 5, which onDialogFinished answers by
		// finishing the activity; the adapter is still set below.
		if (list == null || list.isEmpty()) {
			// dialog id 5 closes the activity once dismissed
			showMessageDialog("No data", "No vehicles available", 5);
		}
		
		ListAdapter adapter = new ValetVehiclesAdapter(this, list, this.service);
		ListView listview = getListView();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				requestVehicle = list.get(position);
				// Only service ids 8 and 9 act on a tap; any other id ignores it.
				switch (service.getId()) {
				case 8:
					// deliver now: ask for confirmation first (dialog id 1)
					showChoiceDialog("Vehicles", "Do you wish to have your "+requestVehicle.getColor()+" "+requestVehicle.getModel()+" Plate # "+requestVehicle.getLicense()+" delivered now?", 1);
					break;
				case 9:
					// open the scheduling screen for the selected vehicle
					Intent intent = new Intent(VehiclesActivity.this, ScheduleVehicleActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("valetService", service);
					intent.putExtra("valetVehicle", requestVehicle);
					VehiclesActivity.this.startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onDialogFinished(DialogInterface dialog, int id) {
		// Only the confirmation dialog (id 1) finishing with id 3 sends the request; dialog 5
		// closes the screen, and every other case goes to the base class.
		if(this.dialogId == 1 && id==3) {
			new SendRequestTask().execute();
		} else if(this.dialogId == 5) {
			finish();
		} else {
			super.onDialogFinished(dialog, id);
		}
	}
	
	private ListView getListView() {
		return (ListView) getContent();
	}
	
	private class SendRequestTask extends AsyncTask<Void, Void, Void> {

		private ResponseException e;
		private VehicleRequest request;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Sending Request Info");
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				// Runs off the UI thread; a ResponseException is kept for onPostExecute rather
				// than thrown.
				request = WebServiceStub.getInstance(VehiclesActivity.this.getApplicationContext()).sendVehicleNowRequest(requestVehicle.getId(), service.getId(), null);
			} catch (ResponseException e) {
				this.e = e;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(this.e==null) {
				// A null request without an exception only dismisses the progress dialog, without
				// opening the camera screen.
				if(request!=null) {
					Intent intent = new Intent(VehiclesActivity.this, ValetCameraActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("vehicleRequest", request);
					VehiclesActivity.this.startActivity(intent);
				}
				dismissProgressDialog();
			} else {
				dismissProgressDialog();
				showMessageDialog(VehiclesActivity.this.getResources().getString(R.string.error), this.e.getSmpkStatusMessage());
			}
		}
	}
	
}
