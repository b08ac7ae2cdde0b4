/*
 * Fetches the terms text for the vendor in vendorUuid off the main thread. On the main thread, it
 * then either opens TermsScreen for a result with that text, or starts DeliveryDetailsScreen
 * directly when there is nothing to show. A load failure only shows an error dialog.
 */
package com.galbenix.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.galbenix.R;
import com.galbenix.delivery.ui.DeliveryDetailsScreen;
import com.galbenix.delivery.ui.TermsScreen;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.GeneralActivity;

/**
 * This task uses the network to get the Terms of Service for a vendor and
 * shows them, or goes straight to checkout when there are none.
 * 
 */
public class LoadTermsTask extends AsyncTask<Void, Void, String> {

	private GeneralActivity context;
	private ResponseException e;
	private String vendorUuid = "d1b7a7bf-6902-11df-8ea7-cb9ba77144fe";
	
	public LoadTermsTask(GeneralActivity context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		context.showProgressDialog("Please wait...");
	}

	@Override
	protected String doInBackground(Void... params) {
		String terms = null;
		GalbenixClient client = context.getTC2Application().getClient();
		try {
			terms = client.loadTerms(vendorUuid);
		} catch (ResponseException ex) {
			this.e = ex;
		}
		return terms;
	}
	
	@Override
	protected void onPostExecute(String terms) {
		context.dismissProgressDialog();
		if (e == null) {
			// "True" in any case, an empty string or null all count as no terms and go straight to
			// checkout; any other text is shown.
			if (null != terms && terms.length() != 0 && !terms.equalsIgnoreCase("True")) {
				Intent termsIntent = new Intent(context, TermsScreen.class);
				termsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				termsIntent.putExtra("vendorUuid", vendorUuid);
				termsIntent.putExtra("terms", terms);
				// Request code 1 marks the terms screen's result when it returns to the calling
				// activity.
				context.startActivityForResult(termsIntent, 1);
			} else {
				checkout();
			}
		} else {
			// Uses getMessage rather than getSmpkStatusMessage here, and no screen is started.
			context.showMessageDialog(context.getResources().getString(R.string.error), e.getMessage());
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing DeliveryDetailsScreen in the
	 * task instead of stacking another one.
	 */
	private void checkout() {
		Intent checkout = new Intent(context, DeliveryDetailsScreen.class);
		checkout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(checkout);
	}

}
