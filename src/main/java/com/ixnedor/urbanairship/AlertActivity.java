/*
 * Shows the text of a push alert and offers two actions. The alert text comes from an Intent
 * nested inside the launching intent. One button restarts the app at its splash screen, and the
 * other simply closes the alert.
 */
package com.ixnedor.urbanairship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galbenix.R;
import com.urbanairship.push.PushManager;

/**
 * Shows the text of a received push alert and lets the user open the app or close the alert.
 */
public class AlertActivity extends Activity implements View.OnClickListener{
	private TextView mAlertMessageTv;
	private Button mView, mClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		// initGUI must run first, because updateGUI writes into the text view that initGUI looks
		// up.
		initGUI();
		updateGUI();
	}

	private void initGUI() {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.alert);
		mAlertMessageTv = (TextView) findViewById(R.id.alert_content);
		mView = (Button) findViewById(R.id.alert_view);
		mClose = (Button) findViewById(R.id.alert_close);
		mView.setOnClickListener(this);
		mClose.setOnClickListener(this);
	}
	
	private void updateGUI() {
		// The launching intent carries a second Intent under EXTRA_ALERT_DATA. If that Intent or
		// its alert string is missing, the text view keeps its layout content.
		if (getIntent() != null && getIntent().hasExtra(Constants.EXTRA_ALERT_DATA)) {
			Intent data = getIntent().getParcelableExtra(Constants.EXTRA_ALERT_DATA);
			if (data != null &&
					data.hasExtra(PushManager.EXTRA_ALERT)) {
				mAlertMessageTv.setText(data.getStringExtra(PushManager.EXTRA_ALERT));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.alert_view ) {
			Intent intent = new Intent(this, SplashActivity.class); 
			// CLEAR_TOP finishes any activities above an existing SplashActivity in the task
			// rather than stacking a second copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else if ( v.getId() == R.id.alert_close ) {
			finish();
		}
	}
	
}
