/*
 * Shows the validated order before it is placed. loadData sends the order through the web
 * service's validation, then reads the resulting charge and cart items from DataStorage into two
 * fields. updateGUI draws the screen from those fields only once both are set. The cart goes into
 * a list through OrderAdapter, each non-zero fee becomes a table row under the header, and
 * subtotal and total are shown as dollars with two decimals. The Place Order button opens
 * OrderConfirmationScreen.
 */
package com.galbenix.delivery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.delivery.model.CartMenuItem;
import com.galbenix.delivery.model.Charge;
import com.galbenix.delivery.model.Order;
import com.galbenix.delivery.model.WebService;
import com.galbenix.delivery.service.DataStorage;
import com.galbenix.model.ResponseException;

import java.util.List;
import java.util.Map;

public class OrderSummaryScreen extends DefaultDeliveryScreen 
{
	private List<CartMenuItem> listOrder;
	private Charge charge;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTitle("Order Summary");
		startLoadData(getString(R.string.loader_dialog_order_summary));
	}
	
	@Override
	protected void updateGUI() 
	{
		// Both fields are filled by loadData; if the validation call throws, neither is assigned
		// and no layout is set here.
		if (charge == null || listOrder == null)
			return;
		
		setContentResource(R.layout.delivery_order_summary);
		
		ListView listView = (ListView)findViewById(R.id.list_order);
		OrderAdapter adapter = new OrderAdapter(this, listOrder);
		listView.setAdapter(adapter);
		TableLayout tableLayout = (TableLayout)findViewById(R.id.table_order_summary);
		tableLayout.setVisibility(View.VISIBLE);
		
		// Fee rows are inserted after the header row, skipping zero fees
		int i = 1;
		// i counts only rows actually added, so fees keep their map order with no gaps; with fees
		// delivery 2.5, tax 0 and tip 1, the rows land at indexes 1 and 2.
		for (Map.Entry<String, Object> entry : charge.getFees().valueSet()) 
		{
			// Every fee value must be a Double, or this cast throws ClassCastException.
			double d = (Double)entry.getValue();
			if (d != 0) 
			{
				View viewFee = getRowFeeView(entry.getKey(), d);
				tableLayout.addView(viewFee, i++);
			}
		}
		
		TextView tvSubtotalName = (TextView)findViewById(R.id.text_name_subtotal);
		TextView tvTotalName = (TextView)findViewById(R.id.text_name_total);
		TextView tvSubtotalValue = (TextView)findViewById(R.id.text_value_subtotal);
		TextView tvTotalValue = (TextView)findViewById(R.id.text_value_total);
		
		tvSubtotalName.setText("Subtotal:");
		tvTotalName.setText("Order Total:");
		// For example, a subtotal of 12.5 shows as "$12.50".
		tvSubtotalValue.setText(String.format("$%.2f", charge.getSubTotal()));
		tvTotalValue.setText(String.format("$%.2f", charge.getTotal()));
		
		View placeOrder = initConfirmengButton("Place Order");
		placeOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(OrderSummaryScreen.this, OrderConfirmationScreen.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void loadData(WebService service) throws ResponseException 
	{
		// Validation runs first; if it throws ResponseException, the DataStorage reads below are
		// skipped and the exception propagates to the caller.
		service.loadValidateOrder(Order.getInstance(getApplicationContext()));
		
		DataStorage dataStorage = new DataStorage(getApplicationContext());
		charge = dataStorage.getCharge();
		listOrder = dataStorage.getCartMenuItem();
	}
	
	private View getRowFeeView(String key, double value) 
	{
		// Each call inflates a fresh row with no parent; the caller picks its position with
		// addView.
		TableRow tableRow = (TableRow)View.inflate(this, R.layout.delivery_item_table_order, null);
		TextView tvName = (TextView)tableRow.findViewById(R.id.text_fee_name);
		tvName.setText(feeKeyToName(key));
		TextView tvValue = (TextView)tableRow.findViewById(R.id.text_fee_value);
		tvValue.setText(String.format("$%.2f", value));
		
		return tableRow;
	}
	
	// Turns a key like "delivery_fee" into "Delivery Fee:"
	private String feeKeyToName(String key) 
	{
		int stringBuilderLength = key.length();
		// Underscores become spaces one for one, so the result is exactly the key length plus the
		// trailing colon.
		StringBuilder result = new StringBuilder(stringBuilderLength + 1 );
		String[] words = key.split("_");
		for (int i = 0; i < words.length; i++) 
		{
			if (i != 0)
				result.append (' ');
			
			// Only the first letter of each word is changed and the rest keeps its case, so
			// "extra_TAX" gives "Extra TAX:".
			char ucChar = Character.toUpperCase(words[i].charAt(0));
			result.append(ucChar).append(words[i].substring(1));
		}
		
		return result.append(':').toString();
	}
}
