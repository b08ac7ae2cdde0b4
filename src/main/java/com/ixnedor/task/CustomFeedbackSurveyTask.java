/*
 * Submits a feedback form to the web service in the background while showing progress and result
 * dialogs. The constructor reads the selected option of each choice element from its RadioGroup
 * and builds the form XML at once, so the submission reflects the selections at construction time.
 * doInBackground URL-encodes that XML together with the data source from the first execute
 * argument. It returns null on success or the service's status message on a ResponseException.
 * onPostExecute closes the progress dialog and shows either the page's success message, whose OK
 * finishes the activity, or an error dialog.
 */
package com.ixnedor.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.dyncontent.DynamicChoice;
import com.galbenix.model.dyncontent.DynamicChoiceOption;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.ui.CustomDialog;
import com.galbenix.ui.CustomProgressDialog;
import com.galbenix.ui.tools.MyRadioButton;
import com.galbenix.webservice.WebServiceStub;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class CustomFeedbackSurveyTask extends AsyncTask<String, Void, String> {

	private static final int DIALOG_DISMISS = -1;
	private static final int BUTTON_CLOSE = 1;

	private DynamicPage currentFormPage;
	private Activity mActivity;
	/**
	 * Maps each form element to the view that edits it; only DynamicChoice entries are read, and
	 * their views must be RadioGroups.
	 */
	protected Map<DynamicElement, View> delegates;
	/**
	 * Values passed to getFormXml, keyed by element.
	 */
	protected Map<DynamicElement, Object> elementValues;

	protected CustomDialog messageDialog;
	protected CustomProgressDialog progressDialog;

	/**
	 * Id of the current message dialog, reset to DIALOG_DISMISS when it is dismissed.
	 */
	protected int dialogId;

	private String mData;

	public CustomFeedbackSurveyTask(String data, Activity activity, DynamicPage currentFormPage, Map<DynamicElement, View> delegates) {
		this.mActivity = activity;
		this.delegates = delegates;
		this.elementValues = new HashMap<DynamicElement, Object>();
		this.currentFormPage = currentFormPage;
		mData = prepareXmlForm(data);
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog(mActivity.getResources().getString(R.string.please_wait));
	}

	@Override
	protected String doInBackground(String... params) {
		String errorMsg = null;
		String requestParam = "";
		// A null form from prepareXmlForm is sent as an empty form element.
		if (mData == null) {
			mData = "<form/>";
		}
		try {
			// Example: "<form/>" encodes to "%3Cform%2F%3E", giving
			// "form=%3Cform%2F%3E&datasource=" followed by params[0] as given.
			requestParam += "form=" + URLEncoder.encode(mData, "UTF-8") + "&";
		} catch (UnsupportedEncodingException e) {}
		requestParam += "datasource=" + params[0];
		try {
			WebServiceStub.getInstance(mActivity).formSubmit(requestParam);
		} catch (ResponseException ex) {
			errorMsg = ex.getSmpkStatusMessage();
		}
		// Null signals success to onPostExecute.
		return errorMsg;
	}

	@Override
	protected void onPostExecute(String errorMsg) {
		dismissProgressDialog();
		if (errorMsg == null) {
			// Show success message and finish the activity clicking OK
			showSuccessMessage(currentFormPage.getSuccessMessage());
		} else {
			
			// Show error message from response
			showMessageDialog(mActivity.getResources().getString(R.string.error), errorMsg);
		}
	}

	/**
	 * Replaces the default OK handler set by showMessageDialog, so the call order matters: here OK
	 * dismisses the dialog and then finishes the activity.
	 */
	private void showSuccessMessage(String message) {
		showMessageDialog(mActivity.getResources().getString(com.galbenix.R.string.feedback_title), message);
		getMessageDialog().setButton1(mActivity.getApplicationContext().getResources().getString(R.string.ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMessageDialog();
				mActivity.finish();
			}
		});
	}

	public String prepareXmlForm(String data) {
		boolean valid = true;
		for (Entry<DynamicElement, View> elementDelegateEntry : delegates.entrySet()) {
			DynamicElement element = elementDelegateEntry.getKey();
			View view = elementDelegateEntry.getValue();
			
			String uuId = "";
			if (element instanceof DynamicChoice) {
				RadioGroup rg = (RadioGroup) view;
				// With nothing checked the id is -1 and no view is found, so the element is stored
				// with an empty uuid.
				MyRadioButton rb = (MyRadioButton) mActivity.findViewById(rg.getCheckedRadioButtonId());
					if (rb != null) {
						// Each radio button's tag must be its DynamicChoiceOption, or this cast
						// fails.
						DynamicChoiceOption dyChoice = (DynamicChoiceOption) rb.getTag();
						uuId = dyChoice.getUuid();
					}
					elementValues.put(element, uuId);
			}
		}
		
		if (!valid) {
			showErrorMessage(currentFormPage.getErrorMessage());
			return null;
		}
		
		// Builds the XML from the page, the collected uuids and the caller's data.
		return WebServiceStub.getInstance(mActivity.getApplicationContext()).getFormXml(currentFormPage, elementValues, data);
	}

	private void showErrorMessage(String message) {
		showMessageDialog("", message);
		getMessageDialog().setButton1(mActivity.getApplicationContext().getResources().getString(R.string.ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMessageDialog();
			}
		});
	}

	public void showMessageDialog(CharSequence title, CharSequence message) {
		showMessageDialog(title, message, DIALOG_DISMISS);
	}

	public void showMessageDialog(CharSequence title, CharSequence message, int dialogId) {
		// Each call creates a new dialog and replaces messageDialog, so getMessageDialog and
		// dismissMessageDialog act only on the latest one.
		this.dialogId = dialogId;
		messageDialog = new CustomDialog(mActivity, R.style.BrambletonDialogTheme);
		messageDialog.setTitle(title);
		messageDialog.setMessage(message);
		// The default OK reports BUTTON_CLOSE to onDialogFinished.
		messageDialog.setButton1(mActivity.getResources().getString(R.string.ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				onDialogFinished(messageDialog, BUTTON_CLOSE);
			}
		});
		// Skips showing on a finishing activity, where attaching a window can fail.
		if (!mActivity.isFinishing()) {
			messageDialog.show();
		}
	}

	public CustomDialog getMessageDialog() {
		return messageDialog;
	}

	/**
	 * Empty here; the dismiss paths pass DIALOG_DISMISS and the default OK button passes
	 * BUTTON_CLOSE, so an override sees each close.
	 */
	public void onDialogFinished(DialogInterface dialog, int which) {

	}

	/**
	 * Needs a prior showMessageDialog, because messageDialog is used without a null check.
	 */
	public void dismissMessageDialog() {
		onDialogFinished(messageDialog, DIALOG_DISMISS);
		messageDialog.dismiss();
		dialogId = DIALOG_DISMISS;
	}

	public void dismissProgressDialog() {
		// progressDialog is set only by showProgressDialog, which onPreExecute calls before the
		// background work starts.
		if (progressDialog != null) {
			onDialogFinished(progressDialog, DIALOG_DISMISS);
			progressDialog.dismiss();
		}
	}

	public void showProgressDialog(CharSequence title, CharSequence message) {
		this.progressDialog = new CustomProgressDialog(mActivity, R.style.BrambletonProgressDialogTheme);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		if (!mActivity.isFinishing()) {
			progressDialog.show();
		}
	}
	
	public void showProgressDialog(CharSequence title) {
		this.progressDialog = new CustomProgressDialog(mActivity, R.style.BrambletonProgressDialogTheme);
		progressDialog.setTitle(title);
		if (!mActivity.isFinishing()) {
			progressDialog.show();
		}
	}
}
