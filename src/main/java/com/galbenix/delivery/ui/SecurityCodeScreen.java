/*
 * Collects the card security code. The code length, cost and tip card come from the intent sent by
 * PaymentScreen, and the length sets both the edit field's maximum and the prompt text. Commit
 * stores the entered code in the shared Order. It then goes to TipScreen when the tip card allows
 * tips, or straight to OrderSummaryScreen otherwise; Cancel finishes the screen.
 */
package com.galbenix.delivery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.delivery.model.Order;
import com.galbenix.delivery.model.TipCard;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;

public class SecurityCodeScreen extends DefaultGeneralActivity implements View.OnClickListener
{
	private int codeLength;
	private double cost;
	private TipCard tipCard;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setTitle("Security Code");
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);
		setContentResource(R.layout.delivery_security_code);
		getFooter().setVisibility(View.GONE);
		
		// Must come before the filter and the prompt, which both use codeLength.
		loadExtra();
		EditText etCode = (EditText)findViewById(R.id.security_code_edit);
		etCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(codeLength)});
		TextView tvInvite = (TextView)findViewById(R.id.security_code_text);
		tvInvite.setText("Please enter your card's " + codeLength + "-digit security code");
		
		View panelView = findViewById(R.id.security_code_panel);
		panelView.setBackgroundDrawable(DrawableSelector.getSecurityCodeBackground(this));
		
		findViewById(R.id.security_code_cancel).setOnClickListener(this);
		findViewById(R.id.security_code_commit).setOnClickListener(this);
	}
	
	private void loadExtra() 
	{
		Intent intent = getIntent();
		// Defaults to -1 when DIGIT is missing.
		codeLength = intent.getIntExtra("DIGIT", -1);
		cost = intent.getDoubleExtra("COST", 0);
		tipCard = (TipCard)intent.getParcelableExtra("TIP_CARD");
	}
	
	@Override
	public void onClick(View v) 
	{
		Log.d("SECURITY_CODE_SCREEN", "click event");
		
		if (v.getId() == R.id.security_code_cancel) 
		{
			finish();
		}
		else if (v.getId() == R.id.security_code_commit) 
		{
			EditText editText = (EditText)findViewById(R.id.security_code_edit);
			String code = editText.getText().toString();
			
			Order order = Order.getInstance(getApplicationContext());
			// The code is stored as typed; its length is capped only by the input filter.
			order.setCvv(code);
			
			// Cards that allow tipping go through the tip screen first
			Intent intent;
			if (tipCard != null && tipCard.isTip()) 
			{
				intent = new Intent(this, TipScreen.class);
				intent.putExtra("COST", cost);
				intent.putExtra("TIP_CARD", tipCard);
			}
			else 
			{
				intent = new Intent(this, OrderSummaryScreen.class);
			}
			
			// This screen is not finished, so Back from the next screen returns here.
			startActivity(intent);
		}
	}
}
