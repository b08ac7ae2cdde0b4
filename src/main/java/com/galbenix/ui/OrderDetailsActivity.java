/*
 * Shows one order passed as the Parcelable "order" extra. Each detail panel gets the vendor list
 * item background, and each field is shown in its text view. The tracking panel then opens
 * OrderHistoryActivity for that order's uuid. The layout is set before initGUI because initGUI
 * looks up the panels in it, and the fields are filled only when the extra was present.
 */
package com.galbenix.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.Order;

public class OrderDetailsActivity extends DefaultGeneralActivity {

	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentResource(R.layout.order_details);

		initGUI();

		// Without an order, the panels stay styled but empty, and the tracking panel gets no click
		// handler.
		if (loadExtras()) {
			updateGUI();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private boolean loadExtras() {

		Intent intent = getIntent();

		if (intent != null) {

			order = (Order) intent.getParcelableExtra("order");

		}

		return order != null;
	}

	private void initGUI() {

		setDefaultHeader("Order Details", true, true);

		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

		// The same Drawable instance is set on all eight panels.
		Drawable drawable = DrawableSelector.getVendorListItem(this);

		View panel1View = findViewById(R.id.order_details_panel_1);
		panel1View.setBackgroundDrawable(drawable);

		View panel2View = findViewById(R.id.order_details_panel_2);
		panel2View.setBackgroundDrawable(drawable);

		View panel3View = findViewById(R.id.order_details_panel_3);
		panel3View.setBackgroundDrawable(drawable);

		View panel4View = findViewById(R.id.order_details_panel_4);
		panel4View.setBackgroundDrawable(drawable);

		View panel5View = findViewById(R.id.order_details_panel_5);
		panel5View.setBackgroundDrawable(drawable);

		View panel6View = findViewById(R.id.order_details_panel_6);
		panel6View.setBackgroundDrawable(drawable);

		View panel7View = findViewById(R.id.order_details_panel_7);
		panel7View.setBackgroundDrawable(drawable);

		View panel8View = findViewById(R.id.order_details_tracking);
		panel8View.setBackgroundDrawable(drawable);

	}

	/**
	 * Requires a non-null order, so it runs only after loadExtras succeeded. Each " - " in the
	 * description starts a new line, so "Pizza - Soda" is shown as "Pizza" and then " - Soda" on
	 * the next line.
	 */
	private void updateGUI() {

		((TextView) findViewById(R.id.order_details_vendor)).setText(order.getVendorName());

		((TextView) findViewById(R.id.order_details_id)).setText(order.getId());

		((TextView) findViewById(R.id.order_details_datetime)).setText(order.getDateCreated());

		((TextView) findViewById(R.id.order_details_category)).setText(order.getCategory());

		((TextView) findViewById(R.id.order_details_order_total)).setText(order.getTotalAmount());

		((TextView) findViewById(R.id.order_details_fee)).setText(order.getConvenienceFee());

		((TextView) findViewById(R.id.order_details_status)).setText(order.getOrderStatus());

		((TextView) findViewById(R.id.order_details_description)).setText(order.getOrderDetails().replace(" - ", "\n - "));

		((TextView) findViewById(R.id.order_details_confirmation_code)).setText(order.getConfirmationCode());

		findViewById(R.id.order_details_tracking).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent(OrderDetailsActivity.this, OrderHistoryActivity.class);
				// CLEAR_TOP brings back an OrderHistoryActivity already in the task and clears the
				// activities above it; orderUuid is the extra that activity needs before it loads
				// anything.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("orderUuid", order.getUuid());
				startActivity(intent);

			}
		});

	}

}
