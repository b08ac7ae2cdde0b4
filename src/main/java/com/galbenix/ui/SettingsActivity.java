/*
 * Shows the settings screen: a footer cancel button, a sign-out entry that is enabled only while
 * the user is authenticated, and an exit-property entry that is visible only while inside a
 * property. Sign-out takes two steps: tapping the entry opens a choice dialog, and only button id
 * 3 reaching onDialogFinished runs onSignOut. onSignOut clears the stored login, resets the
 * application's authentication and property flags and the request user id, then returns to the
 * lobby with every page of the application details.
 */
package com.galbenix.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.ApplicationDetails;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.webservice.RequestParam;

import java.util.ArrayList;

public class SettingsActivity extends DefaultGeneralActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initGUI();
	}
	
	protected void initGUI() {
		setContentResource(R.layout.settings);
		
		setTitle(getString(R.string.settings_title));
		
		// FOOTER_RIGHT_BUTTON is an inherited view id; this screen reuses that footer slot as its
		// cancel button.
		Button btnCancel = (Button) findViewById(FOOTER_RIGHT_BUTTON);
		btnCancel.setText(getString(R.string.settings_cancel));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});
		btnCancel.setVisibility(View.VISIBLE);
		
		View signOutView = findViewById(R.id.settings_sign_out);
		// Read once during setup, so the enabled state does not follow later changes to
		// authentication while this screen is open.
		signOutView.setEnabled(getTC2Application().isAuthenticated());
		signOutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChoiceDialog("", getString(R.string.settings_confirmation));
			}
		});
		
		View exitPropertyView = findViewById(R.id.settings_exit_property);
		// INVISIBLE rather than GONE keeps the entry's space in the layout.
		exitPropertyView.setVisibility(getTC2Application().isInProperty() ? View.VISIBLE : View.INVISIBLE);
		exitPropertyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitProperty();
			}
		});
		
	}
	
	@Override
	public void onDialogFinished(DialogInterface dialog, int buttonId) {
		switch (buttonId) {
		// Only button id 3 from the confirmation dialog signs out; any other button id does
		// nothing.
		case 3:
			onSignOut();
			break;
		}
	}
	
	private void onCancel() {
		finish();
	}
	
	private void onSignOut() {
		TC2Application app = getTC2Application();
		// clear the stored login info
		TC2Application.getStorage().setLoginInfo(false, null, null);
		
		app.setInProperty(false);
		app.setAuthenticated(false);
		
		RequestParam reqParam = RequestParam.getInstance(getApplicationContext());
		// Clearing the user id on the shared RequestParam means requests after sign-out carry no
		// user.
		reqParam.setUserUuid(null);
		
		ApplicationDetails appDetails = TC2Application.getStorage().getApplicationDetails();
		// The pages are copied into a new list before they are handed to the application as the
		// set of all property pages.
		ArrayList<DynamicPage> pages = new ArrayList<DynamicPage>(appDetails.getPages());
		
		Intent intent = new Intent(this, LobbyPageActivity.class);
		// REORDER_TO_FRONT brings an existing lobby instance forward instead of stacking a new
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		app.setAllPropertyPages(pages);
		
		startActivity(intent);
	}
	
}
