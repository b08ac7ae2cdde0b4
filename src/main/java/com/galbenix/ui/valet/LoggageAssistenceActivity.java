/*
 * Lists the user's valet vehicles, and a tap on one either requests it now or opens scheduling,
 * depending on the id of the valet service passed in. Vehicles come from user details cached in
 * application storage, or from a LoadUserTask when none are cached. A row tap stores the vehicle
 * in requestVehicle. For an immediate request it shows choice dialog 1, whose answer reaches
 * onDialogFinished, which starts SendRequestTask. On success that task opens ValetCameraActivity.
 * Message dialog 5, the empty-list notice, closes the screen.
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
import com.galbenix.TC2Application;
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

public class LoggageAssistenceActivity extends DefaultGeneralActivity {

	private ValetService service;
	/**
	 * Set by the last row tap and read later by SendRequestTask, so it must be assigned before
	 * confirmation dialog 1 is answered.
	 */
	private Vehicle requestVehicle;

	/**
	 * Holds the user-loading task started only when no user details are cached.
	 */
	private LoadUserTask task;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The content must be set before initGUI, because getListView casts the content view,
		// which must already be the list layout.
		setContentResource(R.layout.vendor_list);
		initGUI();
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

		if (loadExtras()) {
			updateGUI();
		}
	}

	private void initGUI() {
		setDefaultHeader("Your Vehicles", true, true);
		getListView().setSelector(android.R.drawable.list_selector_background);
	}

	private boolean loadExtras() {
		final Intent intent = getIntent();
		if (intent != null) {
			service = intent.getParcelableExtra("valetService");
		}
		return service != null;
	}

	/**
	 * Relies on the vendor_list root being a ListView; any other view makes this cast throw
	 * ClassCastException.
	 */
	private ListView getListView() {
		return (ListView) getContent();
	}

	private void updateGUI() {
		getTC2Application();
		final UserDetails userDetails = TC2Application.getStorage().getUserDetails();
		if (userDetails != null) {
			// Cached details fill the list at once. Otherwise the loader's result fills it later,
			// and a null result leaves the list unfilled with no message.
			update(Arrays.asList(userDetails.getValetVehicles()));
		} else {
			task = new LoadUserTask(this, new TaskListener<UserDetails>() {

				@Override
				public void onComplete(final UserDetails result) {
					if (result != null) {
						update(Arrays.asList(result.getValetVehicles()));
					}
				}
			});
			task.execute();
		}
	}

	private void update(final List<Vehicle> models) {
		// The notice uses dialog id 5, which onDialogFinished maps to finish(). The adapter below
		// is still installed either way.
		if (models == null || models.isEmpty()) {
			showMessageDialog("No data", "No vehicles available", 5);
		}

		// The adapter also receives the service, alongside the vehicle list.
		final ListAdapter adapter = new ValetVehiclesAdapter(this, models, service);
		final ListView listView = getListView();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// The tapped item is kept in a field, not a local, because the send happens later,
				// from the dialog callback.
				requestVehicle = (Vehicle) parent.getAdapter().getItem(position);
				// Ids 8 and 12 (the luggage service that opens this screen) ask for confirmation
				// before sending an immediate request. Id 9 opens the scheduling screen. Any other
				// id ignores the tap.
				switch (service.getId()) {
				case 12:
				case 8: {
					// Dialog id 1 ties this confirmation to the check in onDialogFinished.
					showChoiceDialog("Vehicles",
							"Do you wish to have your " + requestVehicle.getColor() + " " + requestVehicle.getModel()
									+ " Plate # " + requestVehicle.getLicense() + " delivered now?", 1);
					break;
				}
				case 9: {
					final Intent intent = new Intent(LoggageAssistenceActivity.this, ScheduleVehicleActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("valetService", service);
					intent.putExtra("valetVehicle", requestVehicle);
					startActivity(intent);
				}
					break;
				}
			}
		});
	}

	@Override
	public void onDialogFinished(final DialogInterface dialog, final int which) {
		// Only dialog 1 answered with 3 sends the request. Any other answer to dialog 1, and all
		// other dialogs except 5, go to the base handler.
		if (dialogId == 1 && which == 3) {
			new SendRequestTask().execute();
		} else if (dialogId == 5) {
			finish();
		} else {
			super.onDialogFinished(dialog, which);
		}
	}

	private class SendRequestTask extends AsyncTask<Void, Void, Void> {

		private VehicleRequest request;
		private ResponseException e;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Sending Request Info");
		}

		@Override
		protected Void doInBackground(final Void... params) {
			try {
				// No ticket number is sent (null), since the vehicle is identified by its own id.
				request = WebServiceStub.getInstance(getApplicationContext()).sendVehicleNowRequest(
						requestVehicle.getId(), service.getId(), null);
			} catch (final ResponseException e) {
				this.e = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			if (e == null) {
				// A null reply without an exception only dismisses the progress dialog and leaves
				// the user on this list.
				if (request != null) {
					final Intent intent = new Intent(LoggageAssistenceActivity.this, ValetCameraActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("vehicleRequest", request);
					startActivity(intent);
				}
				dismissProgressDialog();
			} else {
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error), e.getSmpkStatusMessage());
			}
		}
	}
}
