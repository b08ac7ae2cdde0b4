/*
 * Loads the current user's details in the background behind a progress dialog. It reports a
 * failure or a null result in an error dialog, then passes the result, possibly null, to the
 * listener if one was given.
 */
package com.galbenix.task;

import android.os.AsyncTask;

import com.galbenix.R;
import com.galbenix.lang.UserDetails;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.GeneralActivity;

public class LoadUserTask extends AsyncTask<Void, Void, UserDetails> {

	private GeneralActivity context;
	private TaskListener<UserDetails> listener;
	private ResponseException ex;
	/**
	 * Stays null unless the three-argument constructor supplies it; it decides which progress
	 * dialog call onPreExecute makes.
	 */
	private String visitorString = null;
	
	public LoadUserTask(GeneralActivity context, TaskListener<UserDetails> listener) {
		this.context = context;
		this.listener = listener;
	}
	
	public LoadUserTask(GeneralActivity context, TaskListener<UserDetails> listener, String visitorString) {
		this.context = context;
		this.listener = listener;
		this.visitorString = visitorString;
	}
	
	@Override
	protected void onPreExecute() {
		// With visitorString set, the two-argument dialog call gets visitorString first and the
		// loading text second; otherwise only the loading text is passed.
		if (this.visitorString != null) {
			context.showProgressDialog(visitorString, context.getResources().getString(
				R.string.visitors_loading));
		} else {
			context.showProgressDialog(context.getResources().getString(
			R.string.visitors_loading));
		}
	}

	@Override
	protected UserDetails doInBackground(Void... params) {
		GalbenixClient requester = context.getTC2Application().getClient();
		
		UserDetails result = null;
		try {
			result = requester.loadUserDetails();
		} catch (ResponseException e) {
			ex = e;
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(UserDetails result) {
		context.dismissProgressDialog();
		// As in the other load tasks, a missing result with no exception still counts as an empty
		// response from the server.
		if (ex == null && result == null) {
			ex = new ResponseException("","Empty response from server.");
		}
		if (ex != null) {
			context.showMessageDialog(context.getResources().getString(R.string.error), ex.getSmpkStatusMessage());
		}
		if (listener != null) {
			listener.onComplete(result);
		}
	}
}
