/*
 * Shows the result of a completed ticket purchase: total charge, confirmation code and summary
 * from the PurchaseInformation extra. When the payment UUID and that extra are both present,
 * updateContent fills the views and rewires the header back button. The back button, the footer
 * Close button and the message dialog's result 1 all lead to returnToVendorMainScreen.
 */
package com.galbenix.ui.movies;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.movies.PurchaseInformation;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.tools.MyButton;
import com.galbenix.webservice.parser.XMLParser;

public class PurchaseActivity extends DefaultGeneralActivity {
    
    private String paymentUuid;
    private PurchaseInformation info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentResource(R.layout.movie_purchase);
        initContent();
        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
        if (loadExtras()) {
            updateContent();
        }
    }
    
    private boolean loadExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            paymentUuid = intent.getStringExtra("paymentUuid");
            info = (PurchaseInformation) intent.getParcelableExtra("info");
        }
        // Both extras are required; without either, no view is filled and the back button is not
        // rewired here.
        return paymentUuid != null && info != null;
    }
    
    private void initContent() {
        setTitle("Purchase Complete");
        setBackButton(HEADER_LEFT_BUTTON);
        setHomeButton(HEADER_RIGHT_BUTTON);
        // The footer is built in initContent, so the Close button works even when the extras are
        // missing.
        setFooter();
        Drawable background = DrawableSelector.getVendorListItem(this);
		View panel = findViewById(R.id.movie_purchase_panel_1);
		panel.setBackgroundDrawable(background);
		panel = findViewById(R.id.movie_purchase_panel_2);
        panel.setBackgroundDrawable(background);
        View scroll = findViewById(R.id.movie_purchase_summary_scroll);
        scroll.setBackgroundDrawable(DrawableSelector.getEdit(this));
    }
    
    protected void updateContent() {
        View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    returnToVendorMainScreen();
			}
		};
		// Back leads to the same place as Close, MovieMainActivity, instead of the previous
		// screen.
		findViewById(HEADER_LEFT_BUTTON).setOnClickListener(clickListener);
        if (info != null) {
            TextView textView = (TextView) findViewById(R.id.movie_purchase_total_charge);
            // The total is stored in cents and shown as dollars.
            textView.setText("$" + XMLParser.convertCentsToDollars(info.getTotalCharge()));
            textView = (TextView) findViewById(R.id.movie_purchase_confirmation_code);
            textView.setText(info.getConfirmation());
            textView = (TextView) findViewById(R.id.movie_purchase_summary);
            textView.setText(info.getSummary());
        }
    }
    
    /**
     * Replaces whatever the footer holds with a single centered Close button.
     */
    public void setFooter() {
        LinearLayout footerLayout = (LinearLayout) findViewById(FOOTER_CONTENT_MANAGER);
        footerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        footerLayout.removeAllViews();
        Button button = new MyButton(this);
        button.setText(getResources().getString(R.string.close));
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToVendorMainScreen();
            }
        };
        button.setOnClickListener(buttonListener);
        footerLayout.addView(button);
    }
    
    @Override
    public void onDialogFinished(DialogInterface dialog, int result) {
        // Only result 1 from the message dialog leaves this screen.
        if (dialog == messageDialog && result == 1) {
            returnToVendorMainScreen();
        }
    }
    
    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, an existing MovieMainActivity in the task is brought forward
     * and the activities above it, including this one, are finished.
     */
    private void returnToVendorMainScreen() {
        Intent i = new Intent(this, MovieMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
    
}
