/*
 * Downloads a document through WebServiceStub in the background. If a file comes back and exists,
 * it offers the file to a chooser of apps that can view PDFs.
 */
package com.galbenix.task;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.galbenix.ui.GeneralActivity;
import com.galbenix.webservice.WebServiceStub;

import java.io.File;

public class PdfLoaderTask extends AsyncTask<String, Void, File> {

	private GeneralActivity context;

	public PdfLoaderTask(GeneralActivity context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		context.showProgressDialog("Please Wait...");
	}

	@Override
	protected File doInBackground(String... params) {
		// Needs two arguments: params[0] is the url and params[1] is the file name.
		String url = params[0];
		String filename = params[1];
		return WebServiceStub.getInstance(context.getApplicationContext()).getDocument(context, url, filename);
	}

	@Override
	protected void onPostExecute(File file) {
		context.dismissProgressDialog();
		// A null or missing file only dismisses the dialog; no error is shown.
		if ((file != null) && file.exists()) {
			Log.d(this.getClass().getSimpleName(), "Openning the pdf document...");
			Uri path = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The chooser titled "Open pdf" lets the user pick a viewer for the application/pdf
			// type.
			intent.setDataAndType(path, "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(Intent.createChooser(intent, "Open pdf"));

		}
	}
}
