/*
 * Loads one restaurant's details by id in the background behind a progress dialog. On the main
 * thread, it shows an error dialog for a failure or a null result, then passes the result,
 * possibly null, to the listener if one was given.
 */
package com.galbenix.task;

import android.os.AsyncTask;

import com.galbenix.R;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.ResponseException;
import com.galbenix.model.dining.RestaurantDetails;
import com.galbenix.ui.GeneralActivity;

public class LoadRestaurantDetailsTask extends AsyncTask<String, Void, RestaurantDetails> {

	private GeneralActivity context;
	private ResponseException ex;
	private TaskListener<RestaurantDetails> listener;
	
	public LoadRestaurantDetailsTask(GeneralActivity context, TaskListener<RestaurantDetails> listener) {
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		context.showProgressDialog("Getting Restaurant Details");
	}
	@Override
	protected RestaurantDetails doInBackground(String... params) {
		// params[0] is the restaurant id, so execute needs at least one argument.
		String restaurantId = params[0];
		GalbenixClient client = context.getTC2Application().getClient();
		RestaurantDetails restaurant = null;
		try {
			restaurant = client.loadRestaurantDetails(restaurantId);
		} catch (ResponseException ex) {
			// Assigns the field, not the catch parameter of the same name, so that onPostExecute
			// can see the failure.
			this.ex = ex;
		}		
		return restaurant;
	}
	
	@Override
	protected void onPostExecute(RestaurantDetails result) {
		context.dismissProgressDialog();
		if (ex == null && result == null) {
			ex = new ResponseException("","Empty response from server.");
		}
		if (ex != null) {
			context.showMessageDialog(context.getResources().getString(R.string.error),ex.getSmpkStatusMessage());
		}
		if (listener != null) {
			listener.onComplete(result);
		}
	}
}
