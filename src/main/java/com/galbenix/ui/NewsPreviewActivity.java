/*
 * Shows a news item's title and text from the intent. When a file id was passed, it also shows a
 * footer button that offers to open the linked document. The button shows dialog 1, which warns
 * that the app will be left and opens the document by itself after five seconds unless cancelled;
 * both the Ok button and the timer end in openPdfViewer. That method starts a PDFLoader, which
 * loads the file off the UI thread and asks another app to view it as a PDF. The timer, pdfOpen
 * and pdfOpenCancelled are shared by the dialog callbacks, the timer thread and the lifecycle
 * methods.
 */
package com.galbenix.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.ui.tools.MyButton;
import com.galbenix.webservice.WebServiceStub;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class NewsPreviewActivity extends DefaultGeneralActivity {

	private String title;
	private String text;
	private String fileId;

	private PDFLoader pdfLoader;

	/**
	 * pdfOpen blocks a second open while one is under way; pdfOpenCancelled records a Cancel press
	 * so the pending timer run opens nothing.
	 */
	private boolean pdfOpen;
	private boolean pdfOpenCancelled;

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		initContent();

		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

		if (loadExtras()) {

			fillContent();

		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Both flags are cleared on return, for example from the PDF viewer, so the document can
		// be opened again.
		pdfOpen = false;
		pdfOpenCancelled = false;
		
	}

	@Override
	protected void onDestroy() {

		// The timer is stopped before teardown so no delayed openPdfViewer runs on a destroyed
		// activity.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		super.onDestroy();

	}

	private boolean loadExtras() {

		Intent intent = getIntent();

		if (intent != null) {
			title = intent.getStringExtra("newsTitle");
			text = intent.getStringExtra("newsText");
			fileId = intent.getStringExtra("fileId");
		}

		return title != null && text != null;

	}

	private void initContent() {

		setContentResource(R.layout.news_preview);
		setDefaultHeader("", true, true);

		getContent().setBackgroundColor(getResources().getColor(R.color.semi_transparent_white));

	}

	private void fillContent() {

		setTitle(title);

		TextView textView = (TextView) findViewById(R.id.news_preview_text);
		textView.setText(text);

		// A null, empty or whitespace-only file id gets no button.
		if (fileId != null && !fileId.trim().equals("")) {

			ViewGroup footerContent = (ViewGroup) findViewById(FOOTER_CONTENT_MANAGER);

			if (footerContent != null) {

				footerContent.removeAllViews();

				Button buttonOpenFile = new MyButton(this);
				buttonOpenFile.setText("More...");
				buttonOpenFile.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						showDialog(1);
					}
				});

				footerContent.addView(buttonOpenFile);
				
				if(footerContent instanceof LinearLayout){
					((LinearLayout)footerContent).setGravity(Gravity.CENTER_HORIZONTAL);
				}

			}

		}

	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 1:
			
			dialog = new AlertDialog.Builder(this).create();
			
			AlertDialog alertDialog = (AlertDialog) dialog;
			
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					openPdfViewer();
				}
			});

			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This only sets the flag; the timer keeps running, and its later
					// openPdfViewer call sees the flag and stops.
					pdfOpenCancelled = true;
				}
			});

			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog, for example with Back, stops the timer directly, so
					// no open follows.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}
			});

			// Calls onPrepareDialog directly so the message and timer are also set up on first
			// creation. onPrepareDialog cancels any earlier timer, so only the newest schedule
			// fires.
			onPrepareDialog(id, dialog);

			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	private void openPdfViewer() {

		// After a Cancel press, this stops the timer and resets the flag without opening anything.
		if (pdfOpenCancelled) {
			
			if(timer!=null){
				
				timer.cancel();
				timer.purge();
				timer = null;
				
			}
			
			pdfOpenCancelled = false;
			
		} else {
			
			if(timer!=null){
				
				timer.cancel();
				timer.purge();
				timer = null;
				
			}

			dismissDialog(1);

			// pdfOpen stays true until onResume, so repeated Ok presses or timer runs open the
			// document only once.
			if (!pdfOpen) {
				
				pdfOpen = true;

			} else {
				
				return;
				
			}

			// A new loader is built because an AsyncTask can execute only once; a loader that is
			// still pending or running is left alone.
			if (pdfLoader == null || pdfLoader.getStatus().equals(AsyncTask.Status.FINISHED)) {
				
				pdfLoader = new PDFLoader();
				pdfLoader.execute();
				
			}
			
		}
		
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case 1:

			if (dialog instanceof AlertDialog) {
				dialog.setTitle("Document Open");
				((AlertDialog) dialog).setMessage("You are about to leave the "
						+ getResources().getString(R.string.app_name) + " app.");
			} else {
				// A dialog that is not an AlertDialog has no message here, so the warning goes
				// into its title.
				dialog.setTitle("You are about to leave the "
						+ getResources().getString(R.string.app_name) + " app.");
			}

			// open the document automatically after 5 seconds; a Cancel on an earlier showing no
			// longer applies once its timer is cancelled
			if (timer != null) {
				timer.cancel();
			}
			pdfOpenCancelled = false;
			timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					
					// A TimerTask runs on the timer's own thread, so the open is posted to the UI
					// thread, where dialogs and AsyncTask.execute must be used.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							openPdfViewer();
							
						}
					});
					
				}
			}, 5000);
			
			break;
		default:
			super.onPrepareDialog(id, dialog);
		}

	}

	private class PDFLoader extends AsyncTask<Void, Void, File> {

		/**
		 * Holds a ResponseException from doInBackground so that onPostExecute, on the UI thread,
		 * can report it.
		 */
		private ResponseException e;

		@Override
		protected void onPreExecute() {

			showProgressDialog("Please Wait...");

		}

		@Override
		protected File doInBackground(Void... params) {

			File file = null;

			try {

				WebService service = WebServiceStub.getInstance(getApplicationContext());
				file = service.loadNewsDocument(NewsPreviewActivity.this, fileId);

			} catch (ResponseException e) {
				this.e = e;
			}

			return file;
		}

		@Override
		protected void onPostExecute(File file) {

			dismissProgressDialog();

			if (e == null) {

				if (file != null && file.exists()) {
					Log.d(getClass().getSimpleName(), "Openning the pdf document...");
					Uri path = Uri.fromFile(file);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, "application/pdf");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						// If no installed app handles application/pdf, a short toast is shown
						// instead.
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(NewsPreviewActivity.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
					}

				}

			} else {

				showMessageDialog(getResources().getString(R.string.error), e.getSmpkStatusMessage());

			}

		}

	}

}
