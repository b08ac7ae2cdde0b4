/*
 * Lets the user pick a stored payment card and passes it on to the security code step. loadExtra
 * copies the card array, the tip card array and the cost from the launching intent, and updateGUI
 * lists the cards. A click writes the card's UUID and type into the shared Order. It then starts
 * SecurityCodeScreen with the card's digit count, the cost and the tip card whose company matches
 * the card type.
 */
package com.galbenix.delivery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.delivery.model.Order;
import com.galbenix.delivery.model.TipCard;
import com.galbenix.model.payment.PaymentMethod;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.adapter.PaymentMethodsAdapter;

public class PaymentScreen extends DefaultGeneralActivity 
{
	private PaymentMethod[] paymentMethods;
	private TipCard[] tipCards;
	private double cost;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		initContent();
		loadExtra();
		updateGUI();
	}
	
	private void initContent() 
	{
		setContentResource(R.layout.payment_methods);
		setTitle("Select Your Payment");
		setBackButton(HEADER_LEFT_BUTTON);
		getFooter().setVisibility(View.GONE);
		// The listener reads tipCards and cost only when a row is clicked, so it can be attached
		// before loadExtra fills them.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				PaymentMethod paymentMethod = (PaymentMethod)parent.getAdapter().getItem(position);
				Order order = Order.getInstance(getApplicationContext());
				order.setPaymentUuid(paymentMethod.getPaymentUUID());
				order.setCompanyCard(paymentMethod.getType());
				
				// Last tip card matching the card company wins
				TipCard tempTipCard = null;
				// If two tip cards both have a company equal to the card type, the second one in
				// the array is sent.
				for (TipCard tipCard : tipCards) 
				{
					if (tipCard.getCompany().equals(paymentMethod.getType()))
						tempTipCard = tipCard;
				}
				
				Intent intent = new Intent(PaymentScreen.this, SecurityCodeScreen.class);
				intent.putExtra("DIGIT", paymentMethod.getTypeDigits());
				intent.putExtra("COST", cost);
				// When no tip card matches, null is sent under this key.
				intent.putExtra("TIP_CARD", tempTipCard);
				startActivity(intent);
			}
		});
	}
	
	protected void updateGUI() 
	{
		// Without the payments extra the list gets no adapter and stays empty.
		if (paymentMethods != null) 
		{
			ListAdapter adapter = new PaymentMethodsAdapter(this, paymentMethods);
			getListView().setAdapter(adapter);
		}
	}
	
	protected void loadExtra() 
	{
		Intent intent = getIntent();
		// Cost is 0 when the extra is missing.
		cost = intent.getDoubleExtra("cost", 0);
		Parcelable[] parcelablesPayment = intent.getParcelableArrayExtra("payments_card");
		if (parcelablesPayment != null) 
		{
			// The extra comes back as a Parcelable[], which cannot be cast as a whole to
			// PaymentMethod[], so each element is cast on its own.
			paymentMethods = new PaymentMethod[parcelablesPayment.length];
			for (int i = 0; i < paymentMethods.length; i++) 
				paymentMethods[i] = (PaymentMethod)parcelablesPayment[i];
		}
		
		Parcelable[] parcelablesTip = intent.getParcelableArrayExtra("tip_cards");
		if (parcelablesTip != null) 
		{
			tipCards = new TipCard[parcelablesTip.length];
			for (int i = 0; i < tipCards.length; i++) 
				tipCards[i] = (TipCard)parcelablesTip[i];
		}
	}
	
	private ListView getListView() 
	{
		return (ListView)getContent();
	}
}
