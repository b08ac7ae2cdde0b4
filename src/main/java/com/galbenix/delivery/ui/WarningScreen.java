/*
 * Shows the text passed in the "message" extra with "I Disagree" and "I Agree" footer buttons, and
 * finishes with RESULT_CANCELED or RESULT_OK. createGUI always builds the views, but updateGUI,
 * which sets the text and attaches both click handlers, runs only when the extra is present;
 * without it the screen is blank and the buttons do nothing.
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
import com.galbenix.ui.DefaultGeneralActivity;

public class WarningScreen extends DefaultGeneralActivity {
    private String message;
    private TextView messageView;

    private Button cancelButton;
    private Button continueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The footer must be inflated before createGUI looks up its buttons.
	    setFooterResource(R.layout.default_footer);
	    createGUI();
	    if (loadExtras(getIntent())) {
		    updateGUI();
	    }
    }
    
    private boolean loadExtras(Intent intent) {
    	message = intent.getStringExtra("message");
        return message != null;
    }
    
    private void createGUI() {
        setTitle("Warning");
        setContentResource(R.layout.default_list);
        getContent().setBackgroundColor(Color.WHITE);
        messageView = new TextView(this);
        messageView.setTextColor(Color.BLACK);
        messageView.setPadding(10, 10, 10, 10);

        ((ViewGroup) findViewById(R.id.default_list)).addView(messageView);

      cancelButton = (Button)findViewById(FOOTER_LEFT_BUTTON);
      continueButton = (Button)findViewById(FOOTER_RIGHT_BUTTON);
      cancelButton.setText("I Disagree");
      continueButton.setText("I Agree");
      cancelButton.setVisibility(View.VISIBLE);
      continueButton.setVisibility(View.VISIBLE);
    }
    
    private void updateGUI() {
        messageView.setText(message);
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The result reaches the caller only if it started this screen for a result.
            	setResult(RESULT_CANCELED);
            	finish();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setResult(RESULT_OK);
            	finish();
            }
        });
    }
}
