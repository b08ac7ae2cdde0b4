/*
 * Takes the order and recipient data from RecipientInfoActivity, lets the user type a card message
 * and delivery instructions, and hands everything to PaymentMethodsActivity. onCreate builds the
 * screen and copies the incoming extras into fields. The commit button then repacks those fields
 * and the two typed texts into a Bundle, naming PrePurchaseActivity as the screen to continue to.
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
import com.galbenix.ui.PaymentMethodsActivity;

public class RecipientMessageActivity extends DefaultGeneralActivity
{
	/**
	 * Each field mirrors one incoming extra under the same key and is written back unchanged into
	 * the outgoing bundle.
	 */
	private FlowerProduct product;
	private String firstName;
	private String lastName;
	private String email;
	private String phone;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String zipcode;
	private double price;
	private long date;
	private FlowerOccasion occasion;
	private Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		initGUI();
		if (loadExtras())
			updateGUI();
	}
	
	/**
	 * Returns true only when all fourteen values are present. address2 must be non-null but may be
	 * empty, and -1 marks a missing price or date.
	 */
	private boolean loadExtras()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			product = intent.getParcelableExtra("product");
			firstName = intent.getStringExtra("firstName");
			lastName = intent.getStringExtra("lastName");
			email = intent.getStringExtra("email");
			phone = intent.getStringExtra("phone");
			address1 = intent.getStringExtra("address1");
			address2 = intent.getStringExtra("address2");
			city = intent.getStringExtra("city");
			state = intent.getStringExtra("state");
			zipcode = intent.getStringExtra("zipcode");
			price = intent.getDoubleExtra("price", -1);
			date = intent.getLongExtra("deliveryDate", -1);
			occasion = intent.getParcelableExtra("deliveryOccasion");
			location = intent.getParcelableExtra("deliveryLocation");
		}
		return product != null && firstName != null &&
				lastName != null && email != null &&
				phone != null && address1 != null &&
				address2 != null && state != null &&
				zipcode != null && price != -1 &&
				date != -1 && occasion != null &&
				location != null && city != null;
	}
	
	/**
	 * Read when commit is pressed; message and instructions are not validated, so empty text is
	 * passed on as an empty string.
	 */
	private String getMessage()
	{
		return ((TextView) findViewById(R.id.flower_recipient_message)).
				getText().toString();
	}
	
	private String getInstructions()
	{
		return ((TextView) findViewById(R.id.flower_recipient_instructions)).
				getText().toString();
	}
	
	private void initGUI()
	{
		setContentResource(R.layout.flower_recipient_message);
		
		setDefaultHeader("Message / Instructions", true, true);
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
		
		findViewById(R.id.flower_recipient_commit).
		setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
				// Keys repeat the incoming ones, with "message" and "instructions" added, so the
				// bundle carries the order under the names used by the earlier screens.
				Bundle bundle = new Bundle();
				bundle.putParcelable("product", product);
				bundle.putString("firstName", firstName);
				bundle.putString("lastName", lastName);
				bundle.putString("email", email);
				bundle.putString("phone", phone);
				bundle.putString("address1", address1);
				bundle.putString("address2", address2);
				bundle.putString("city", city);
				bundle.putString("state", state);
				bundle.putString("zipcode", zipcode);
				bundle.putDouble("price", price);
				bundle.putLong("deliveryDate", date);
				bundle.putParcelable("deliveryOccasion", occasion);
				bundle.putParcelable("deliveryLocation", location);
				bundle.putString("message", getMessage());
				bundle.putString("instructions", getInstructions());
				
				// The payment screen opens PrePurchaseActivity with this bundle afterwards
				Intent intent = new Intent(RecipientMessageActivity.this, PaymentMethodsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("activityBundle", bundle);
				// The follow-on screen travels as its fully qualified class name, next to the
				// bundle under "activityBundle".
				intent.putExtra("activityClass", PrePurchaseActivity.class.getName());
				startActivity(intent);
			}
		});
	}
	
	private void updateGUI()
	{
		
	}
	
}
