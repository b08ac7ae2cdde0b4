/*
 * Shows the license agreement with an agree button added to the footer. The EULA text comes from
 * storage when present, otherwise from LoadEulaTask. That task fetches it in the background and
 * then either fills the text or shows an error dialog. Agree stays disabled until updateGUI has
 * put text on screen; clicking it records the action, marks the EULA accepted and calls loadData.
 * The back-key quit dialog and the load-error dialog both use id 1, so either ends the app on
 * return code 1 or 3.
 */
package com.galbenix.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.lang.Eula;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.ui.tools.MyButton;
import com.galbenix.webservice.WebServiceStub;
import com.dorvofen.analytics.PwAnalyticsModule;

public class LicenseActivity extends StartActivity {
    private Button agreeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// LoadEulaTask and onDialogFinished rely on app being set here.
	app = getTC2Application();
	setContentResource(R.layout.eula);
	setHeaderResource(R.layout.default_header);
	setTitle(getResources().getString(R.string.license_agreement));
	setAgreeButton();
	hideActionBar();
	Eula eula = TC2Application.getStorage().getEula();

	if (eula == null) {
	    new LoadEulaTask().execute();
	} else {
	    updateGUI(eula);
	}
    }

    private void setAgreeButton() {

	onSetFooter();

	// onSetFooter must run first so the footer container exists for findViewById.
	ViewGroup footerContent = (ViewGroup) findViewById(FOOTER_CONTENT_MANAGER);
	agreeButton = new MyButton(this);
	agreeButton.setText(getResources().getString(R.string.eula_i_agree));
	agreeButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		    WebService client = WebServiceStub.getInstance(TC2Application.getAppContext());
		    client.recordButtonAction(null, "0", "", getResources().getString(R.string.eula_i_agree));
		    
	    TC2Application.getStorage().setEulaAccepted(true);
	    loadData();
	    }
	});
	// Disabled until updateGUI runs, so agreement cannot be given before the text is shown.
	agreeButton.setEnabled(false);
	footerContent.addView(agreeButton);
    }

    /**
     * Subclasses can override this to use another footer layout.
     */
    protected void onSetFooter() {
	setFooterResource(R.layout.default_footer);
    }

    private void updateGUI(Eula eula) {
	// Windows line endings become single newlines before display.
	String text = eula.getText().replaceAll("\r\n", "\n");
	TextView eulaTextView = (TextView) findViewById(R.id.eula_text);
	eulaTextView.setText(text);
	agreeButton.setEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean result;
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
	showChoiceDialog(getResources().getString(R.string.quit),
			     getResources().getString(R.string.quit_message), 1);
	    // Returning true consumes the back key, so the activity is not closed directly.
	    result = true;
	    break;
	default:
	    result = super.onKeyDown(keyCode, event);
	    break;
	}
	return result;

    }

    @Override
    public void onDialogFinished(DialogInterface dialog, int returnCode) {
	if (dialogId == 1) {
	    if ((returnCode == 3)
		    || (returnCode == 1)) {
		app.exit(this);
	    }
	} else {
	    // Dialogs with other ids are left to the superclass.
	    super.onDialogFinished(dialog, returnCode);
	}
    }

    @Override
    public void updateProgress(boolean busy) {
	if (busy) {
	    showProgressDialog("Loading application details...");
	} else {
	    dismissProgressDialog();
	}
    }

    private class LoadEulaTask extends AsyncTask<Void, Void, Eula> {
	/**
	 * Stores the failure from the background thread so onPostExecute, on the UI thread, can report
	 * it.
	 */
	private ResponseException e;

	@Override
	protected void onPreExecute() {
	    showProgressDialog("Loading License Agreement...");
	}

	@Override
	protected Eula doInBackground(Void... params) {
	    Eula result = null;
	    try {
		result = app.getClient().loadEula();
	    } catch (ResponseException e) {
		this.e = e;
	    }
	    return result;
	}

	@Override
	protected void onPostExecute(Eula result) {
	    // A null result without an exception is still treated as an error, with an empty status
	    // and a fixed message.
	    if (result == null && e == null)
		e = new ResponseException("", "Empty response from server");

	    if (e == null) {
		updateGUI(result);
		dismissProgressDialog();
	    } else {
		dismissProgressDialog();
		// With no status code, the no-connection string is shown; otherwise the server's status
		// message is shown.
		showMessageDialog(
			getResources().getString(R.string.error),
			e.getSmpkStatusCode() == null ? getString(R.string.error_no_connection) : e
				.getSmpkStatusMessage(),
			1);
	    }
	}
    }

    @Override
    protected void onStart() {
	super.onStart();

	// Starts the timed event that onStop ends under the same name, behind the same flag.
	if (TC2Application.isMaaSAnalyticsEnabled()) {
	    PwAnalyticsModule.startTimedEvent(
		    TC2Application.getAppContext(),
		    "User Screen Time License Screen");
	}
    }

    @Override
    protected void onStop() {
	super.onStop();

	if (TC2Application.isMaaSAnalyticsEnabled()) {
	    PwAnalyticsModule.endTimedEvent(
		    TC2Application.getAppContext(),
		    "User Screen Time License Screen");
	}
    }
}
