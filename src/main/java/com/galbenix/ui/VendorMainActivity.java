/*
 * Lets subclasses swap a view for an inflated "add to favorites" button bound to one vendor. Each
 * click starts a new AddToFavoritesTask, which calls the web service off the UI thread behind a
 * progress dialog. It then shows the server's returned message, or the status message of a
 * ResponseException, in a "Favorites" dialog.
 */
package com.galbenix.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.webservice.WebServiceStub;

public class VendorMainActivity extends DefaultGeneralActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	/**
	 * replace puts the new button in place of the view with viewId.
	 */
	protected final void setAddToFavoritesButton(int viewId, String vendorUuid) {
		replace(viewId, createAddToFavorites(vendorUuid));
	}

	private Button createAddToFavorites(final String vendorUuid) {
		Button btn = (Button) View.inflate(this, R.layout.favorites_add_button, null);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				new AddToFavoritesTask().execute(vendorUuid);
			}
		});
		return btn;
	}
	
	private class AddToFavoritesTask extends AsyncTask<String, Void, String> {
		
		private ResponseException e;
		
		@Override
	    protected void onPreExecute() {
		    super.onPreExecute();
		    showProgressDialog("Adding to favorites");
	    }
		
		@Override
		protected String doInBackground(String... params) {
			// Stays null when the call throws; onPostExecute then shows the exception's message
			// instead.
			String msg = null;
			try {
				msg = WebServiceStub.getInstance(getApplicationContext())
						.addToFavorites(params[0]);
			} catch(ResponseException e) {
				this.e = e;
			}
			return msg;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if(this.e == null)
				showMessageDialog("Favorites", result);
			else
				showMessageDialog("Favorites", this.e.getSmpkStatusMessage());
		}
	}
}
