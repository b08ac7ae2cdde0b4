/*
 * Collects the diner's contact details for a reservation and forwards them to
 * ConfirmationActivity, together with the reservation fields received as extras. onCreate finds
 * the views and prefills them from the app's User object, then reads the extras. The commit button
 * moves on only when the phone number reduces to ten digits; otherwise it shows a toast and stays
 * on this screen.
 */
package com.galbenix.ui.dining;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galbenix.R;
import com.galbenix.lang.User;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;

public class InformationActivity extends DefaultGeneralActivity {
    /**
     * Reservation values are passed through unchanged from the launching intent to
     * ConfirmationActivity.
     */
    private long date;
    private String location;
    private int partySize;
    private String resultKey;
    private int restaurantId;
    private String restaurantName;
    private String securityKey;
    private String time;

    /**
     * Found in initGUI, and they must be set before prefillUserInformation and the getters run.
     */
    private TextView emailView;
    private TextView firstnameView;
    private TextView lastnameView;
    private TextView phoneView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentResource(R.layout.dining_information);

        initGUI();
        if (loadExtras()) {
        	updateGUI();
        }
    }
    
    /**
     * Missing values keep the -1 or null defaults and are still forwarded on commit. The returned
     * flag only decides whether updateGUI runs.
     */
    private boolean loadExtras() {
    	Intent intent = getIntent();
    	if (intent != null) {
    		date = intent.getLongExtra("date", -1);
    		location = intent.getStringExtra("location");
    		partySize = intent.getIntExtra("partySize", -1);
    		restaurantId = intent.getIntExtra("restaurantId", -1);
    		restaurantName = intent.getStringExtra("restaurantName");
    		resultKey = intent.getStringExtra("resultKey");
    		securityKey = intent.getStringExtra("securityKey");
    		time = intent.getStringExtra("time");
    	}
    	return (date != -1) && (location != null) && (partySize != -1) &&
    		(restaurantId != -1) && (restaurantName != null) &&
    		(resultKey != null) && (securityKey != null) && (time != null);
    }

    /**
     * Overwrites the four contact fields with the User's stored values. It runs at the end of
     * initGUI, after the views are looked up.
     */
    private void prefillUserInformation(){
    	User user = getTC2Application().getUser_2();
    	
    	firstnameView.setText(user.getFirstname());
    	lastnameView.setText(user.getLastname());
    	emailView.setText(user.getEmail());
    	phoneView.setText(user.getPhoneNumber());
    }
    
    private String getFirstName() {
    	return firstnameView.getText().toString();
    }

    private String getLastName() {
    	return lastnameView.getText().toString();
    }
    
    private String getEmail() {
    	return emailView.getText().toString();
    }

    private String getPhone() {
    	return phoneView.getText().toString();
    }
    
    private String getSpecialRequests() {
    	return ((TextView)findViewById(R.id.dining_information_special_requests)).getText().toString();
    }
    
    private void initGUI() {
    	setDefaultHeader("Your Information", true, false);

        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

    	firstnameView = (TextView)findViewById(R.id.dining_information_first_name);
    	lastnameView = (TextView)findViewById(R.id.dining_information_last_name);
    	emailView = (TextView)findViewById(R.id.dining_information_email);
    	phoneView = (TextView)findViewById(R.id.dining_information_phone);

    	findViewById(R.id.dining_information_commit).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	// Removes dashes, whitespace, parentheses and dots before validating.
            	String phone = getPhone().replaceAll("[-\\s().]", "");
            	// Common separators are dropped, then exactly 10 digits are required, so
            	// "555-123-4567" is accepted as "5551234567".
            	if(phone.matches("\\d{10}")){
	                // Two keys change on the way: location is sent as locationName and
	                // restaurantId as restaurantID. The phone is sent in its normalized
	                // digits-only form.
	                Intent intent = new Intent(InformationActivity.this, ConfirmationActivity.class);
	                intent.putExtra("date", date);
	                intent.putExtra("locationName", location);
	                intent.putExtra("partySize", partySize);
	                intent.putExtra("restaurantID", restaurantId);
	                intent.putExtra("restaurantName", restaurantName);
	                intent.putExtra("resultKey", resultKey);
	                intent.putExtra("securityKey", securityKey);
	                intent.putExtra("time", time);
	                // Name, email and special requests are forwarded as typed, with no checks.
	                intent.putExtra("firstName", getFirstName());
	                intent.putExtra("lastName", getLastName());
	                intent.putExtra("email", getEmail());
	                intent.putExtra("phoneNumber", phone);
	                intent.putExtra("specialRequests", getSpecialRequests());
	                startActivity(intent);
            	}else{
                    Toast.makeText(InformationActivity.this, "Phone Number should be 10-digits number.", Toast.LENGTH_LONG).show();
            	}
            }
        });
    	
    	prefillUserInformation();
    }

    private void updateGUI() {
    }
}
