/*
 * Shows the license text and enables the agree button only after that text is on screen. The text
 * is read from local storage, and when storage has none LoadEulaTask fetches it through the app
 * client, showing an error dialog if that fails. Agreeing records the button action, marks the
 * license accepted and hands over to loadData. The back key opens a quit dialog with id 1, and
 * onDialogFinished exits the app for buttons 1 and 3 of that dialog; the load-error dialog also
 * uses id 1, so it goes through the same branch.
 */
package com.ixnedor.urbanairship;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.TC2Application;
import com.galbenix.lang.Eula;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.ui.StartActivity;
import com.galbenix.webservice.WebServiceStub;

/*
 * EULA license activity.
 */

public class LicenseActivity extends StartActivity {
	private Button agreeButton;

	private TextView mHeaderTxt;

	private LinearLayout llLoading;

	private ImageView ivLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inherited app field is filled first because the storage lookup below and the click
		// handler depend on it.
		app = getTC2Application();
		setContentResource(R.layout.eula);
		llLoading = (LinearLayout) findViewById(R.id.llLoading);
		ivLoading = (ImageView) findViewById(R.id.ivLoading);
		// set custom title
		setHeaderResource(R.layout.default_header);
		mHeaderTxt = (TextView) findViewById(R.id.default_header_text);
		setTitle(getResources().getString(com.galbenix.R.string.eula_title));
		// Must run before updateGUI, which enables agreeButton; when the license is already stored
		// updateGUI is called during this same onCreate.
		setAgreeButton();

		hideActionBar();
		mHeaderTxt.setText(R.string.header_license_txt);
		mHeaderTxt.setTextColor(getResources().getColor(R.color.white));
		// load eula from local storage. If it is not
		// there, load it from server
		Eula eula = app.getStorage().getEula();
		if (eula == null) {
			new LoadEulaTask().execute();
		} else {
			updateGUI(eula);
		}

	}

	private void setAgreeButton() {
		agreeButton = (Button) findViewById(R.id.btn_eula_agree);
		agreeButton.setText(getResources().getString(R.string.eula_i_agree));
		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				WebService wService = WebServiceStub.getInstance(TC2Application
						.getAppContext());

				// Logs the agree press through the web service before the acceptance flag is
				// stored.
				wService.recordButtonAction(
						null,
						"0",
						"",
						LicenseActivity.this.getResources().getString(
								R.string.eula_i_agree));

				// Saving acceptance before loadData lets whatever loadData starts see the license
				// as accepted.
				app.getStorage().setEulaAccepted(true);
				loadData();

			}
		});
		// Stays disabled until updateGUI has shown a license, so the user cannot agree to an empty
		// screen.
		agreeButton.setEnabled(false);
	}

	private void updateGUI(Eula eula) {
		// Normalize CRLF line endings
		String text = eula.getText().replaceAll("\r\n", "\n");
		TextView eulaTextView = (TextView) findViewById(R.id.eula_text);
		eulaTextView.setText(text);
		agreeButton.setEnabled(true);
	}

	// Handle back button
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Defaults to true so the back key is consumed and does not finish the activity; only
		// other keys fall through to the parent.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showChoiceDialog(
					getResources().getString(R.string.quit),
					getResources().getString(R.string.quit_message),
					1);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onDialogFinished(DialogInterface dialog, int button) {
		// dialogId is inherited state naming the dialog last shown; other ids go to the parent
		// handler.
		if (dialogId == 1) {
			switch (button) {
			case 3:
			case 1:
				// Buttons 1 and 3 both quit; any other button simply leaves the dialog closed.
				app.exit(this);
				break;
			}
		} else {
			super.onDialogFinished(dialog, button);
		}
	}

	@Override
	public void updateProgress(boolean inProgress) {
		if (inProgress) {
			llLoading.setVisibility(View.VISIBLE);
			Animation myRotation = AnimationUtils.loadAnimation(this,
					R.anim.clock_wise_rotate);

			ivLoading.startAnimation(myRotation);
		} else {

			// Clears the rotation before hiding the layout so the spinner is not left animating.
			ivLoading.setAnimation(null);
			llLoading.setVisibility(View.GONE);
		}

	}

	private class LoadEulaTask extends AsyncTask<Void, Void, Eula> {
		/**
		 * Written on the background thread and read in onPostExecute, which runs after
		 * doInBackground completes.
		 */
		private ResponseException e;

		@Override
		protected void onPreExecute() {
			// show progress dialog
			showProgressDialog("Loading License Agreement...");
		}

		@Override
		protected Eula doInBackground(Void... ignore) {
			Eula eula = null;
			try {
				eula = app.getClient().loadEula();
			} catch (ResponseException exc) {
				e = exc;
			}
			return eula;
		}

		@Override
		protected void onPostExecute(Eula data) {
			// A null license with no exception counts as a failure too, so updateGUI is never
			// handed null.
			if (e == null && data == null) {
				// empty response;
				e = new ResponseException("", "Empty response from server");
			}

			if (e == null) {
				updateGUI(data);
				// dismiss progress popup
				dismissProgressDialog();
			} else {
				// dismiss progress popup
				dismissProgressDialog();
				// show error message
				showMessageDialog(
						getResources().getString(R.string.error),
						getResources().getString(R.string.error_no_connection),
						1);
			}
		}
	}

}
