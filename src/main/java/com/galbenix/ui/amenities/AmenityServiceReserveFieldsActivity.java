/*
 * Builds an input form from the custom fields of the service passed in the launching Intent, then
 * forwards the entered values with the reservation details to the summary screen. onCreate reads
 * the extras before initGUI, which sets the header and calls updateGUI to inflate one row per
 * field. updateGUI stores each row's input widget in allFields at the field's index. The continue
 * button reads those widgets back in the same order into a String array, so the summary screen can
 * pair each value with its field by position.
 */
package com.galbenix.ui.amenities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.AmenityServiceXml;
import com.galbenix.model.AmenityServiceXmlField;
import com.galbenix.model.AmenityServiceXmlFieldChoice;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;

import java.util.ArrayList;

public class AmenityServiceReserveFieldsActivity extends DefaultGeneralActivity {
	
	///////////// extras //////////////////
	private AmenityServiceXml service;
	/**
	 * Reservation start in epoch milliseconds, passed through unchanged to the summary screen; 0
	 * when the extra is absent.
	 */
	private long start;
	private String duration;
	private String amenityId;
	///////////////////////////////////////
	
	private View[] allFields;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.amenity_service_reserve_fields);
		// Must run before initGUI, because initGUI and updateGUI read the service's name and
		// custom fields from the loaded extras.
		loadExtras();
		initGUI();
	}

	private boolean loadExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// The "serice" key must match the one the summary screen reads and the one the
			// launching screen writes; if it is missing, service stays null and initGUI fails on
			// getName().
			service = intent.getParcelableExtra("serice");
			start = intent.getLongExtra("start", 0);
			duration = intent.getStringExtra("duration");
			amenityId = intent.getStringExtra("amenity_id");
		}
		return true;
	}
	
	protected void initGUI() {
		setTitle(service.getName());
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);
		
		updateGUI();
	}
	
	private void updateGUI() {
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.amenity_service_reserve_fields_list);
		// Clearing first means a repeated call rebuilds the form instead of appending a second
		// copy of every row.
		viewGroup.removeAllViews();
		((View) viewGroup.getParent()).scrollTo(0, 0);
		
		ArrayList<AmenityServiceXmlField> list = service.getCustomFields();
		// Sized to the field list so allFields[i] belongs to field i; an entry stays null when
		// that field's type gets no widget.
		allFields = new View[list.size()]; 
		// One drawable instance is set as the background of every spinner built below.
		Drawable drawable = DrawableSelector.getButton(this);
		
		for(int i = 0; i < list.size(); i++) {
			AmenityServiceXmlField customField = list.get(i);
			ViewGroup view = (ViewGroup) View.inflate(this, R.layout.amenity_service_reserve_fields_field, null);
			TextView lbl = (TextView) view.findViewById(R.id.amenity_service_reserve_fields_field_label);
			String lblText = customField.getLabel();
			if (customField.isRequired())
				lblText = "*" + lblText;
			lbl.setText(lblText);
			View rightElement = null;
			
			// Types are matched case-insensitively; any type other than multiple, number or text
			// produces a label-only row with no widget.
			if (customField.getType().equalsIgnoreCase("multiple")) {
				Spinner s = new Spinner(this);
				s.setBackgroundDrawable(drawable);
				ArrayList<AmenityServiceXmlFieldChoice> choices = customField.getChoices();
				// The spinner shows the choice texts, and that text, not the choice id, is what
				// the continue button forwards.
				String vals[] = new String[choices.size()];
				String ids[] = new String[choices.size()];
				for (int j = 0; j < choices.size(); j++) {
					AmenityServiceXmlFieldChoice ch = choices.get(j);
					vals[j] = ch.getText();
					ids[j] = ch.getId();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String> (
						this, android.R.layout.simple_spinner_item, vals);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				s.setAdapter(adapter);
				rightElement = s;
			} else if (customField.getType().equalsIgnoreCase("number")) {
				EditText editText = new EditText(this);
				// Only the keyboard is numeric; the value is still read and forwarded as a string.
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				rightElement = editText;
			} else if (customField.getType().equalsIgnoreCase("text")) {
				EditText editText = new EditText(this);
				rightElement = editText;
			} else if (customField.getType().equalsIgnoreCase("date")) {
			}
			allFields[i] = rightElement;
			if (rightElement != null)
				view.addView(rightElement);
			viewGroup.addView(view);
		}

		Button btn = (Button) findViewById(R.id.amenity_service_reserve_fields_continue);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AmenityServiceReserveFieldsActivity.this, AmenityServiceReserveSummaryActivity.class);
				intent.putExtra("serice", service);
				intent.putExtra("amenity_id", amenityId);
				intent.putExtra("start", start);
				intent.putExtra("duration", duration);
				
				// Positions match service.getCustomFields(); rows without a widget leave a null
				// entry, which the summary screen skips when displaying and submitting.
				String[] fieldsValues = new String[allFields.length];
				for (int i = 0; i < allFields.length; i++) {
					if (allFields[i] != null) {
						View f = allFields[i];
						if (allFields[i] instanceof EditText) {
							fieldsValues[i] = ((EditText)f).getText().toString();
						} else if (allFields[i] instanceof Spinner) {
							fieldsValues[i] = ((Spinner)f).getSelectedItem().toString();
						}						
					}
				}
				intent.putExtra("customFields", fieldsValues);
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				data.getLongExtra("datetime", -1);
			}
			break;
		
		default:
			break;
		}
	}
	
}
