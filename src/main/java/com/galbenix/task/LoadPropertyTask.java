/*
 * Loads one property's details in the background. When the cached property list marks that
 * property as having graphics, it also fetches the graphics, directory, maps and sales. Along the
 * way it posts percentage strings that update the static progress views of
 * LoadPropertyDetailsActivity. On the main thread it then shows an error dialog whose Close button
 * finishes the activity, and passes the result, which may be null, to the listener.
 */
package com.galbenix.task;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.galbenix.R;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.PropertyDetails;
import com.galbenix.model.ResponseException;
import com.galbenix.model.dyncontent.PropertyList;
import com.galbenix.ui.GeneralActivity;
import com.galbenix.ui.LoadPropertyDetailsActivity;

/**
 * Loads property in background thread.
 * 
 */
public class LoadPropertyTask extends AsyncTask<String, String, PropertyDetails> {

	private GeneralActivity context;
	private TaskListener<PropertyDetails> listener;
	private ResponseException ex;
	
	public LoadPropertyTask(GeneralActivity context, TaskListener<PropertyDetails> listener) {
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		context.showProgressDialog("Loading property...");
	}

	@Override
	protected PropertyDetails doInBackground(String... params) {
		// params[0] is the property uuid, so execute must be given at least one argument.
		String propertyUuid = params[0];
		GalbenixClient requester = context.getTC2Application().getClient();
		
		boolean hasGraphics = false;
		PropertyDetails propertyDetails = null;
		PropertyList items =
			requester.getStorage().getPropertyList();
		// Only the first list entry with a matching uuid sets hasGraphics; with no list or no
		// match, the extra loads are skipped.
		if(null != items && items.size() > 0)
		{
			for (int i = 0; i < items.size(); i++) {
				if(items.get(i).getUuid().equals(propertyUuid)) {
					if(items.get(i).hasGraphics())
					{
						hasGraphics = true;
					}
					break;
				}
			}
		}
			
		
		try {
			// Each progress value is a percentage string; 5 is the only value posted when the
			// property has no graphics.
			publishProgress(new String[]{"5"});
			propertyDetails = requester.loadPropertyDetails(propertyUuid);
		} catch (ResponseException e) {
			ex = e;
			
		}
		// Runs only after the details have loaded. A failure here is only printed and stops the
		// remaining loads; ex is not set, and the details are still returned.
		if(propertyDetails != null && hasGraphics){
			try{
					publishProgress(new String[]{"10"});
	               requester.loadPropertyGraphics(propertyUuid);
	               publishProgress(new String[]{"20"});
	               requester.loadPropertyDirectory(propertyUuid);
	               publishProgress(new String[]{"30"});
	               requester.loadPropertyMap(propertyUuid);
	               publishProgress(new String[]{"40"});
	               requester.loadPropertyTurnByTurnMap(propertyUuid);
	               publishProgress(new String[]{"75"});
	               requester.loadSales(propertyUuid);
	               publishProgress(new String[]{"100"});
	               
			}catch(ResponseException e){
				e.printStackTrace();
			}
           }
		
		return propertyDetails;
	}

	@Override
    protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		
		Log.d(this.getClass().getName(),"Im in onProgressUpdate()");
		
		// Runs on the main thread, and values[0] must parse as an int; for example, "75" shows
		// "75%" and sets the bar to 75.
		LoadPropertyDetailsActivity.tvAllFiles.setText(values[0]+"%");
		LoadPropertyDetailsActivity.pbCacheImages.setProgress(Integer.parseInt(values[0]));
		
    }
	
	@Override
	protected void onPostExecute(PropertyDetails result) {
		context.dismissProgressDialog();
		// Details without pages leave nothing to show, so they count as an empty response too.
		if (ex == null && (result == null || result.getPages().isEmpty())) {
			ex = new ResponseException("","Empty response from server.");
		}
		if (ex != null) {
			String message = ex.getSmpkStatusMessage();
			// A message that contains getaddrinfo, the system call for host name lookup, is
			// replaced with the no-connection string.
			if (null != message && message.contains("getaddrinfo")) {
				message = context.getString(R.string.error_no_connection);
			}
			context.showMessageDialog("Error",message);
			context.getMessageDialog().setButton1("Close", new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					context.finish();
					
				}
				
	    	});
			
		}
		// Called even after an error, so the listener must handle null or page-less details.
		if (listener != null)
			listener.onComplete(result);
	}
}
