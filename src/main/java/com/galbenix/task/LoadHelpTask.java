/*
 * Fetches help content off the main thread behind a progress dialog. Back on the main thread, it
 * reports any failure in a message dialog and hands the result, possibly null, to the listener.
 */
package com.galbenix.task;

import android.os.AsyncTask;

import com.galbenix.R;
import com.galbenix.lang.Help;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.GeneralActivity;

/**
 * Loads help in background thread.
 * 
 */
public class LoadHelpTask extends AsyncTask<Void, Void, Help> {

	private GeneralActivity context;
	private TaskListener<Help> listener;
	/**
	 * Set on the background thread when loading fails and read in onPostExecute; AsyncTask orders
	 * these steps so the value is visible.
	 */
	private ResponseException ex;
	
	public LoadHelpTask(GeneralActivity context, TaskListener<Help> listener) {
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		context.showProgressDialog("Loading help...");
	}

	@Override
	protected Help doInBackground(Void... params) {
		GalbenixClient requester = context.getTC2Application().getClient();
		Help help = null;
		try {
			help = requester.loadHelp();
		} catch (ResponseException e) {
			ex = e;
		}
		return help;
	}

	@Override
	protected void onPostExecute(Help result) {
		context.dismissProgressDialog();
		// A null result without an exception also counts as a failure, so the user sees an error
		// dialog whenever there is nothing to show.
		if (ex == null && result == null) {
			ex = new ResponseException("","Empty response from server.");
		}
		if (ex != null) 
			context.showMessageDialog(context.getResources()
					.getString(R.string.error), ex.getSmpkStatusMessage());
		if (listener != null)
			listener.onComplete(result);
	}
}
