/*
 * Shows a read-only summary of a reservation built from the fields screen's extras and, after the
 * user confirms, sends it to the web service as XML. initGUI fills the date, time and duration
 * views. For each custom field with a non-null value, it adds a row and records the field's id and
 * value in two parallel vectors. The send button opens a choice dialog, and onDialogFinished
 * starts LoadSendingRequestTask for the right dialog button. The task builds the XML off the UI
 * thread and reports the outcome in a message dialog. Dismissing a success message returns to the
 * lobby screen.
 */
package com.galbenix.ui.amenities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.AmenityServiceReservarionResult;
import com.galbenix.model.AmenityServiceXml;
import com.galbenix.model.AmenityServiceXmlField;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.LobbyPageActivity;
import com.galbenix.webservice.WebServiceStub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

public class AmenityServiceReserveSummaryActivity extends DefaultGeneralActivity {
	
	private AmenityServiceXml service;
	private long start;
	private String duration;
	/**
	 * One entry per service custom field, matched by position; null where the fields screen had no
	 * widget.
	 */
	private String[] customFields;
	private String amenityId;
	/**
	 * Becomes true only after the server reports success, letting onDialogFinished tell the
	 * closing success message apart from other dialogs.
	 */
	private boolean successClose = false;
	
	/**
	 * Parallel to customFieldsValues: entry k of each belongs to the same field, in service field
	 * order, and only fields with a non-null value are added.
	 */
	private Vector<String> customFieldsIds = new Vector<String>();
	private Vector<String> customFieldsValues = new Vector<String>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.amenity_service_reserve_summary);
		loadExtras();
		initGUI();
	}
	
	private boolean loadExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			service = intent.getParcelableExtra("serice");
			start = intent.getLongExtra("start", 0);
			duration = intent.getStringExtra("duration");
			amenityId = intent.getStringExtra("amenity_id");
			customFields = intent.getStringArrayExtra("customFields");
		}
		return true;
	}
	
	protected void initGUI() {
		setTitle(service.getName());
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);
		((TextView)findViewById(R.id.amenity_service_reserve_summary_name)).setText(service.getName());
		
		((TextView)findViewById(R.id.amenity_service_reserve_summary_date)).setText(DateFormat.format("EEE MMM dd yyyy", start));
		((TextView)findViewById(R.id.amenity_service_reserve_summary_time)).setText("Starting at " + DateFormat.format("hh:mm aaa", start));
		// Duration is optional; without it the duration view keeps its layout text.
		if (duration != null) {
			((TextView)findViewById(R.id.amenity_service_reserve_summary_duration))
				.setText("For " + duration + " " + service.getDurUnits());
		}
		
		
		ArrayList<AmenityServiceXmlField> list = service.getCustomFields();
		// With no custom fields the list view is left as the layout defines it.
		if (list.size() > 0) {
			ViewGroup viewGroup = (ViewGroup) findViewById(R.id.amenity_service_reserve_summary_list);
			viewGroup.removeAllViews();
			((View) viewGroup.getParent()).scrollTo(0, 0);
			
			for(int i = 0; i < list.size(); i++) {
				// Assumes customFields is at least as long as the service's field list, which
				// holds when it comes from the fields screen built from the same service.
				if (customFields[i] != null) {
					AmenityServiceXmlField customField = list.get(i);
					ViewGroup view = (ViewGroup) View.inflate(this, R.layout.amenity_service_reserve_fields_field, null);
					TextView lbl = (TextView) view.findViewById(R.id.amenity_service_reserve_fields_field_label);
					String lblText = customField.getLabel();
					if (customField.isRequired())
						lblText = "*" + lblText;
					lbl.setText(lblText);
					
					String customFieldValue = customFields[i];
					
					TextView valueView = new TextView(this);
					// The leading space separates the value from the label inflated in the same
					// row.
					valueView.setText(" " + customFieldValue);
					
					view.addView(valueView);
					viewGroup.addView(view);
					
					customFieldsIds.add(customField.getId());
					customFieldsValues.add(customFieldValue);
				}
			}
		}
		
		findViewById(R.id.amenity_service_reserve_summary_send).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The user's answer is delivered to onDialogFinished, which decides
						// whether to send.
						showChoiceDialog("Reservation", "Are you sure you want to make this reservation?");
					}
		});
		
	}
	
	private class LoadSendingRequestTask extends AsyncTask<Void, Void, Void> {
		
		private ResponseException e;
		private AmenityServiceReservarionResult res;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Placing reservation");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The end time is the start plus the duration in minutes; "90" gives 90 * 1000 * 60 =
			// 5,400,000 ms later. A non-numeric duration is logged and leaves end equal to start.
			// The product is computed in int, so it is exact only up to 35,791 minutes.
			long end = start;
			if (duration != null) {
				try {
					int durationInt = Integer.parseInt(duration, 10);
					end += durationInt * 1000 * 60;
				} catch (NumberFormatException exc) {
					exc.printStackTrace();
				}
			}
			String xml = buildMakeReserveXML(amenityId, service.getId(), start,
					end, customFieldsIds, customFieldsValues);
			Log.e("XML", xml);
			try {
				// This is a blocking network call made on the background thread; a
				// ResponseException is kept in e so onPostExecute can report it on the UI thread.
				res = WebServiceStub.getInstance(getApplicationContext()).makeAmenityServiceReservation(xml);
			} catch (ResponseException e) {
				this.e = e;
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On a reply, "0" shows the server's error description and "1" shows a success message
			// and arms successClose; any other value only dismisses the progress dialog.
			if (e == null) {
				dismissProgressDialog();
				String success = res.getSuccess();
				if (success.equals("0")) {
					showMessageDialog(getResources().getString(R.string.error), res.getErrorDescription());
				} else if (success.equals("1")) {
					showMessageDialog(getResources().getString(R.string.success), "Your Reservation has been submitted.");
					successClose = true;
				}
			} else {
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error), e.getSmpkStatusMessage());
			}
		}
		
	}
	
	@Override
	public void onDialogFinished(DialogInterface dialog, int buttonId) {
		// A button id of 3 from messageDialog sends the reservation; a button id of 1 once
		// successClose is set returns to the lobby.
		if (dialog == messageDialog && buttonId == 3) {
			new LoadSendingRequestTask().execute((Void[])null);
		} else if (buttonId == 1 && successClose) {
			Intent intent = new Intent(this, LobbyPageActivity.class);
			// REORDER_TO_FRONT brings an existing lobby instance to the top of the task instead of
			// stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}
	
	/**
	 * Builds the reservation request from amenity_id, service_id, start_date, end_date and
	 * current_client_utc elements, followed by an optional custom_fields block. Each field in that
	 * block is written as a field element whose id attribute holds the field id.
	 */
	public String buildMakeReserveXML(String amenityID, String serviceID, long startDate, long endDate,
			Vector<String> cfIds, Vector<String> cfValues) {
		String preAmble = "<xml_input version=\"1.0\">\n";
		String elementID_OPEN = "<amenity_id>";
		String elementID_CLOSED = "</amenity_id>\n";
		String elementServiceID_OPEN = "<service_id>";
		String elementServiceID_CLOSED = "</service_id>\n";
		String elementStartDate_OPEN = "<start_date>";
		String elementStartDate_CLOSED = "</start_date>\n";
		String elementEndDate_OPEN = "<end_date>";
		String elementEndDate_CLOSED = "</end_date>\n";
		String elementClientUTC_OPEN = "<current_client_utc>";
		String elementClientUTC_CLOSED = "</current_client_utc>\n";
		String elementCustomFields_OPEN = "<custom_fields>\n";
		String elementCustomFields_CLOSE = "</custom_fields>\n";
		// Both formatters use the device's default time zone and a 24-hour clock, so a start at
		// 15:05 ends in "1505"; current_client_utc holds only the current hour and minute.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		SimpleDateFormat utcFormat = new SimpleDateFormat("HHmm");
		String postAmble = "</xml_input>";
		
		StringBuffer  xmlBuilder = new StringBuffer();
		xmlBuilder.append(preAmble);
		xmlBuilder.append(elementID_OPEN);
		xmlBuilder.append(amenityID);
		xmlBuilder.append(elementID_CLOSED);
		xmlBuilder.append(elementServiceID_OPEN);
		xmlBuilder.append(serviceID);
		xmlBuilder.append(elementServiceID_CLOSED);
		xmlBuilder.append(elementStartDate_OPEN);
		xmlBuilder.append(dateFormat.format(startDate));
		xmlBuilder.append(elementStartDate_CLOSED);
		xmlBuilder.append(elementEndDate_OPEN);
		xmlBuilder.append(dateFormat.format(endDate));
		xmlBuilder.append(elementEndDate_CLOSED);
		xmlBuilder.append(elementClientUTC_OPEN);
		xmlBuilder.append(utcFormat.format(System.currentTimeMillis()));
		xmlBuilder.append(elementClientUTC_CLOSED);
		// The custom_fields block is omitted entirely when there are no ids; the loop indexes
		// cfValues by cfIds's size, which is safe because initGUI adds to both vectors together.
		if (cfIds != null && cfValues != null && cfIds.size() > 0) {
			xmlBuilder.append(elementCustomFields_OPEN);
			for (int i = 0; i < cfIds.size(); i++) {
				xmlBuilder.append("<field id=\"");
				xmlBuilder.append(cfIds.elementAt(i).toString());
				xmlBuilder.append("\">");
				// user-entered text is escaped so it cannot break the XML
				xmlBuilder.append(TextUtils.htmlEncode(cfValues.elementAt(i).toString().trim()));
				xmlBuilder.append("</field>\n");
			}
			xmlBuilder.append(elementCustomFields_CLOSE);
		}
		xmlBuilder.append(postAmble);
		return xmlBuilder.toString();
	}
	
}
