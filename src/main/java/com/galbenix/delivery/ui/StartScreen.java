/*
 * Entry screen of food delivery. It prepares the web service's request header, shows a cart button
 * and prefills a delivery address form from the logged-in user. Submitting sends the three fields,
 * as entered, to CategoriesScreen. Pausing the screen hides the soft keyboard for all three
 * fields.
 */
package com.galbenix.delivery.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.delivery.model.Address;
import com.galbenix.delivery.model.WebService;
import com.galbenix.delivery.ui.listeners.CartClickListener;
import com.galbenix.lang.User;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;

public class StartScreen extends DefaultGeneralActivity implements View.OnClickListener
{
	private EditText etAddress1;
	private EditText etAddress2;
	private EditText etZipcode;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentResource(R.layout.delivery_start);
		setDefaultHeader("Food Delivery", true, true);
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
		
		initCartButton();
		
		TC2Application application = (TC2Application)getApplicationContext();
		WebService webService = application.getWebService();
		// Sets up the request header on the application's web service each time this screen is
		// created.
		webService.initRequestHeader();
		
		etAddress1 = (EditText)findViewById(R.id.edit_text_address1);
		etAddress2 = (EditText)findViewById(R.id.edit_text_address2);
		etZipcode  = (EditText)findViewById(R.id.edit_text_zipcode);
		
		findViewById(R.id.button_submit).setOnClickListener(this);
		
		// The fields must be looked up first; with no user, all three are set to empty strings.
		Address address = getUserAddress();
		etAddress1.setText(address.getAddress1());
		etAddress2.setText(address.getAddress2());
		etZipcode.setText(address.getZipcode());
	}
	
	// Prefills the form from the logged-in user, or leaves it empty
	private Address getUserAddress() 
	{
		User user = ((TC2Application)getApplicationContext()).getUser_2();
		Address address;
		
		// getUser_2 may return null, which is the case handled by the empty address.
		if (user != null) 
			address = new Address(user.getAddress1(), user.getAddress2(), user.getZipcode());
		else 
			address = new Address("", "", "");
			
		return address;
	}

	private void initCartButton() 
	{
		Button buttonCart = (Button)findViewById(R.id.cart_btn);
		buttonCart.setTextColor(Color.BLACK);
		buttonCart.setVisibility(View.VISIBLE);
		CartClickListener listener = new CartClickListener(this);
		// Flags the listener as opened from the start screen; what changes then is decided inside
		// CartClickListener.
		listener.setFromStartScreen(true);
		buttonCart.setOnClickListener(listener);
	}

	@Override
	public void onPause() 
	{
		super.onPause();

		// The keyboard is hidden against each field's window token in turn, whichever field last
		// had focus.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etAddress1.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etAddress2.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etZipcode.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.button_submit) 
		{
			String address1 = etAddress1.getText().toString();
			String address2 = etAddress2.getText().toString();
			String zipcode = etZipcode.getText().toString();
			
			Log.d("DELIVERY_SCREEN", "Search address " + address1 + " " + address2 + " zipcode " + zipcode);
			
			// CategoriesScreen receives the raw text, empty strings included; no field is checked
			// here.
			Intent intent = new Intent(this, CategoriesScreen.class);
			intent.putExtra("address1", address1);
			intent.putExtra("address2", address2);
			intent.putExtra("zipcode", zipcode);
			startActivity(intent);
		}
	}
}
