/*
 * Fetches the services of the amenity passed in the launching Intent and shows them in a list.
 * onCreate sets the layout and header, reads the extra, then starts LoadAmenitiesMenuTask. The
 * task builds a request XML from the amenity id and the current time, calls the web service off
 * the UI thread and stores the result in services. On success onPostExecute calls updateGUI, which
 * binds the list through AmenityServicesAdapter along with the amenity id. On failure it shows the
 * error message instead.
 */
package com.galbenix.ui.amenities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.model.AmenityServiceXml;
import com.galbenix.model.AmenityXml;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.adapter.AmenityServicesAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.Calendar;
import java.util.List;

public class AmenityServicesMenuActivity extends DefaultGeneralActivity {
	
	///////////// extras //////////////////
	private AmenityXml parentAmenity;
	///////////////////////////////////////
	
	private List<AmenityServiceXml> services;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.vendor_list);
		initGUI();
		// loadExtras always returns true, so the request starts on every creation; parentAmenity
		// must be non-null by then, since the task reads its id.
		if (loadExtras()) {
			new LoadAmenitiesMenuTask().execute((Void[]) null);
		}
	}
	
	private boolean loadExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			parentAmenity = intent.getParcelableExtra("amenity");
		}
		return true;
	}
	
	protected void initGUI() {
		setTitle("Services");
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);
	}
	
	protected void updateGUI() {
		if (services != null) {
			// The adapter also receives the amenity id, so each service row can carry it into the
			// reservation flow.
			ListAdapter adapter = new AmenityServicesAdapter(this, services, parentAmenity.getId());
			((ListView)getContent()).setAdapter(adapter);
		}
	}
	
    private class LoadAmenitiesMenuTask extends AsyncTask<Void, Void, Void> {

    	private ResponseException e;

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		showProgressDialog("Getting Services...");
    	}

    	
    	@Override
    	protected Void doInBackground(Void... params) {
    		try {
    			String xml = buildAmenitiesXML(parentAmenity.getId());
    			// services is written on the background thread and read by updateGUI only after
    			// onPostExecute runs on the UI thread, which follows doInBackground.
    			services = WebServiceStub.getInstance(getApplicationContext()).getAmenityServicesUsingXml(xml);
    		} catch (ResponseException  e) {
    			this.e = e;
    		}
    		return null; 
    	}

    	@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    		// On error the adapter is never set, so the list stays empty behind the error dialog.
    		if (e == null) {
    			updateGUI();
    			dismissProgressDialog();
    		} else {
    			dismissProgressDialog();
    			showMessageDialog(getResources().getString(R.string.error), e.getSmpkStatusMessage());
    		}
    	}

    	public String buildAmenitiesXML(String id) {
    		String preAmble = "<xml_input version=\"1.0\" include_details=\"1\">\n";
    		String elementID_OPEN = "<amenity_id>";
    		String elementID_CLOSED = "</amenity_id>\n";

    		String elementValidate_OPEN = "<validate>";
    		String elementValidate_CLOSED = "</validate>\n";
    		String postAmble = "</xml_input>";

    		StringBuffer  xmlBuilder = new StringBuffer();
    		xmlBuilder.append(preAmble);
    		xmlBuilder.append(elementID_OPEN);
    		xmlBuilder.append(id);
    		xmlBuilder.append(elementID_CLOSED);
    		xmlBuilder.append(elementValidate_OPEN);
    		// The validate element holds the device's current time, formatted when the task runs,
    		// using Android's DateFormat pattern letters.
    		xmlBuilder.append(DateFormat.format("yyyyMMddhhmm", Calendar.getInstance()).toString());
    		xmlBuilder.append(elementValidate_CLOSED);
    		xmlBuilder.append(postAmble);
    		return xmlBuilder.toString();
    	}

    }
	
}
