/*
 * Submits the current order and shows the result. onCreate starts a load, and loadData sends
 * Order.getInstance for this application to the web service and keeps the returned ProcessOrder.
 * updateGUI then fills in the reference number, charge and summary. An OK button added to the
 * footer returns to the lobby.
 */
package com.galbenix.delivery.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.delivery.model.Order;
import com.galbenix.delivery.model.ProcessOrder;
import com.galbenix.delivery.model.WebService;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.LobbyPageActivity;
import com.galbenix.ui.tools.MyButton;

public class OrderConfirmationScreen extends DefaultDeliveryScreen {

    private ProcessOrder order;    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Order Confirmation");
        startLoadData("Load Order Confirmation");
    }

    @Override
    protected void updateGUI() {
        // The layout is set even when order is null, so a failed load shows the empty confirmation
        // form without the OK button.
        setContentResource(R.layout.delivery_order_confirmation);
        if (order != null) {
            TextView referenceView = (TextView) findViewById(R.id.text_reference_field);
            TextView chargeView = (TextView) findViewById(R.id.text_charge_field);
            TextView descriptionView = (TextView) findViewById(R.id.delivery_order_confirmation_description);
            referenceView.setText(order.referenceNumber);
            // The charge is prefixed with "$" as it stands, without the two-decimal formatting
            // used in the order list.
            chargeView.setText("$" + order.totalCharge);
            descriptionView.setText(order.summary);
            setContinueButton();
        }
    }

    @Override
    protected void loadData(WebService service) throws ResponseException {
        order = service.loadProcessOrder(Order.getInstance(getApplicationContext()));       
    }

    private void setContinueButton() {
        ViewGroup footerContent = (ViewGroup) findViewById(FOOTER_CONTENT_MANAGER);
        Button continueButton = new MyButton(this);
        continueButton.setTextColor(Color.BLACK);
        continueButton.setBackgroundDrawable(DrawableSelector.getButtonGrey(this));
        continueButton.setText("OK");
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(OrderConfirmationScreen.this, LobbyPageActivity.class);
                // With REORDER_TO_FRONT, a lobby activity already in the task is moved to the
                // front instead of a new one being started.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        footerContent.addView(continueButton);
    }
}
