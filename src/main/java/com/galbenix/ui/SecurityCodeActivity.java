/*
 * Asks for a card security code of a fixed length and forwards it to another screen. onCreate sets
 * the layout, wires the buttons, reads the extras, then fills the prompt text and input limit;
 * fillContent depends on digits, so loadExtras must run before it. On commit, a code of exactly
 * the requested length is sent as the "cvv2" extra, together with the passed-through bundle, to
 * the activity named in the launching intent.
 */
package com.galbenix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbenix.R;

public class SecurityCodeActivity extends Activity {
	
	/**
	 * -1 means the "digits" extra was absent; no typed code can have length -1, so commit then
	 * does nothing.
	 */
	private int digits = -1;
	private Bundle activityBundle;
	private Class<?> activityClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.security_code);
		initContent();
		loadExtras();
		fillContent();
	}
	
	private void initContent() {
		View panelView = findViewById(R.id.security_code_panel);
		panelView.setBackgroundDrawable(DrawableSelector.getSecurityCodeBackground(this));

		findViewById(R.id.security_code_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.security_code_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText editText = (EditText) findViewById(R.id.security_code_edit);
				String code = editText.getText().toString();
				// A code shorter than digits is ignored with no feedback; the LengthFilter set in
				// fillContent stops longer input.
				if (code.length() == digits) {
					
					Intent intent = new Intent(SecurityCodeActivity.this, activityClass);
					// With CLEAR_TOP, if the target activity is already in the task, the
					// activities above it (this one included) are removed and the intent goes to
					// that existing instance.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("cvv2", code);
					// The caller's bundle entries are copied in after "cvv2", so a "cvv2" key in
					// that bundle would replace the typed code.
					intent.putExtras(activityBundle);
					startActivity(intent);
					
				}
			}
		});
	}
	
	private boolean loadExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			digits = intent.getIntExtra("digits", -1);
			activityBundle = intent.getBundleExtra("activityBundle");
			String activityClassName = intent.getStringExtra("activityClass");
			if (activityClassName != null) {
				try {
					// The target is resolved by reflection from its fully qualified name; an
					// unknown name leaves activityClass null.
					activityClass = Class.forName(activityClassName);
				} catch (ClassNotFoundException ex) {
					activityClass = null;
				}
			}
		}
		return digits != -1 && activityBundle != null && activityClass != null;
	}
	
	private void fillContent() {
		
		TextView textView = (TextView) findViewById(R.id.security_code_text);
		textView.setText("Please enter your card's " + digits + "-digit security code");
		
		TextView codeView = (TextView) findViewById(R.id.security_code_edit);
		// The input is capped at digits characters, for example 3 when the intent carried digits =
		// 3.
		codeView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(digits)});
	}
	
}
