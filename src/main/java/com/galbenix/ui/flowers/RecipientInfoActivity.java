/*
 * Collects the recipient's name, contact details and address for a flower order. It passes them to
 * RecipientMessageActivity along with the product, price, delivery date, occasion and location it
 * received. onCreate builds the form and copies those order values from the launching intent into
 * fields. Later the commit button validates the form and copies both the typed values and the
 * stored order values into a new intent, under the same keys RecipientMessageActivity reads.
 */
package com.galbenix.ui.flowers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.flowers.FlowerOccasion;
import com.galbenix.model.flowers.FlowerProduct;
import com.galbenix.model.flowers.Location;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;

public class RecipientInfoActivity extends DefaultGeneralActivity
{
	
	/**
	 * Order values set by loadExtras and forwarded unchanged on commit.
	 */
	private FlowerProduct product;
	private double price;
	private long date;
	private FlowerOccasion occasion;
	private Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initGUI();
		if (loadExtras())
			updateGUI();
	}
	
	/**
	 * Returns true only when every order value arrived, with -1 as the missing marker for price
	 * and date; an intent without "price" yields -1 and a false result. A null intent leaves
	 * product null, so the result is also false.
	 */
	private boolean loadExtras()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			product = intent.getParcelableExtra("product");
			price = intent.getDoubleExtra("price", -1);
			date = intent.getLongExtra("deliveryDate", -1);
			occasion = intent.getParcelableExtra("deliveryOccasion");
			location = intent.getParcelableExtra("deliveryLocation");
		}
		return product != null && price != -1 && date != -1 &&
				occasion != null && location != null;
	}
	
	/**
	 * Each field getter reads the view's current text at call time, so commit sends what the user
	 * has typed at that moment.
	 */
	private String getFirstName()
	{
		return ((TextView) findViewById(R.id.flower_recipient_info_first_name)).
				getText().toString();
	}
	
	private String getLastName()
	{
		return ((TextView) findViewById(R.id.flower_recipient_info_last_name)).
				getText().toString();
	}
	
	private String getEmail()
	{
		return ((TextView) findViewById(R.id.flower_recipient_info_email)).
				getText().toString();
	}
	
	private String getPhoneNumber()
	{
		return ((TextView) findViewById(R.id.flower_recipient_info_phone)).
				getText().toString();
	}
	
	private String getAddress1()
	{
		return ((TextView) findViewById(R.id.flower_recipient_info_address_1)).
				getText().toString();
	}
	
	private String getAddress2()
	{
		return ((TextView) findViewById(R.id.flower_recipient_info_address_2)).
				getText().toString();
	}
	
	private String getCity()
	{
		return ((TextView) findViewById(R.id.flower_recipient_info_city)).
				getText().toString();
	}
	
	private String getState()
	{
		return ((TextView) findViewById(R.id.flower_recipient_info_state)).
				getText().toString();
	}
	
	private String getZipcode()
	{
		return ((TextView) findViewById(R.id.flower_recipient_info_zip)).
				getText().toString();
	}
	
	private void initGUI()
	{
		setContentResource(R.layout.flower_recipient_info);
		
		setDefaultHeader("Recipient Information", true, true);
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
		
		// Validation runs before any intent is built; the first failing check's message appears in
		// an "Empty data" dialog and the click returns without navigating.
		findViewById(R.id.flower_recipient_info_commit).
		setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					validateInfo();
				} catch (Exception e)
				{
					showMessageDialog("Empty data", e.getMessage());
					return;
				}
				
				Intent intent = new Intent(RecipientInfoActivity.this, RecipientMessageActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing RecipientMessageActivity in this task
				// to the front and finishes the activities above it, instead of stacking another
				// copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Typed values are forwarded untrimmed, even though validation trims them.
				intent.putExtra("firstName", getFirstName());
				intent.putExtra("lastName", getLastName());
				intent.putExtra("email", getEmail());
				intent.putExtra("phone", getPhoneNumber());
				intent.putExtra("address1", getAddress1());
				intent.putExtra("address2", getAddress2());
				intent.putExtra("city", getCity());
				intent.putExtra("state", getState());
				intent.putExtra("zipcode", getZipcode());
				intent.putExtra("product", product);
				intent.putExtra("price", price);
				intent.putExtra("deliveryDate", date);
				intent.putExtra("deliveryOccasion", occasion);
				intent.putExtra("deliveryLocation", location);
				startActivity(intent);
			}
		});
	}
	
	private void updateGUI()
	{
		
	}
	
	private void validateInfo() throws Exception
	{
		if (getFirstName().trim().length() == 0)
			throw new Exception("Please enter the first name of the recipient.");
		
		if (getLastName().trim().length() == 0)
			throw new Exception("Please enter the last name of the recipient.");
		
		if (getEmail().trim().length() == 0)
			throw new Exception("Please enter an email for the recipient.");
		
		if (getPhoneNumber().trim().length() == 0)
			throw new Exception("Please enter the recipient's phone number.");
		
		if (getAddress1().trim().length() == 0)
			throw new Exception("Please enter the recipient's street address.");
		
		if (getCity().trim().length() == 0)
			throw new Exception("Please enter the recipient's city.");
		
		if (getState().trim().length() == 0)
			throw new Exception("Please select a state for the recipient.");
		
		if (getZipcode().trim().length() == 0)
			throw new Exception("Please enter the recipient's zipcode.");
	}
	
}
