package com.galbenix.ui.groups;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.groups.SocialGroupDocument;
import com.galbenix.model.groups.SocialGroupFolder;
import com.galbenix.ui.DefaultListActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.webservice.WebServiceStub;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists the PDF documents of the folder passed in the intent and opens a chosen one in an outside
 * viewer. Tapping a row stores its index and shows a confirmation dialog. Preparing that dialog
 * arms a five-second Timer that opens the document if the user does not answer. openPdfViewer,
 * reached from Ok or the timer, stops the timer and starts a PDFLoader, which downloads the file
 * in the background and fires an ACTION_VIEW intent. The flags pdfOpen and pdfOpenCancelled, reset
 * in onResume, stop a second download and let Cancel drop the pending timed open.
 */
public class SocialGroupDocumentsActivity extends
		DefaultListActivity<SocialGroupDocument> {

	private static final int DIALOG_OPEN_DOCUMENT = 1;

	private SocialGroupFolder folder;

	private List<SocialGroupDocument> data;

	/**
	 * Index into data of the tapped row, or -1 until a row is tapped; PDFLoader reads data at this
	 * index.
	 */
	private int selectedIndex = -1;

	/**
	 * A new task is made only when none exists or the last one has finished, because an AsyncTask
	 * can run only once.
	 */
	private PDFLoader pdfLoader;

	/**
	 * True from the start of an open until PDFLoader finishes, so a second Ok or timer call starts
	 * no second download.
	 */
	private boolean pdfOpen;

	/**
	 * Set by Cancel so that the timer callback, when it fires, discards itself instead of opening
	 * the document.
	 */
	private boolean pdfOpenCancelled;

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		loadExtras();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		pdfOpen = false;
		pdfOpenCancelled = false;
	}

	@Override
	protected void onDestroy() {
		// Cancelling here keeps the pending five-second callback from running after the activity
		// is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	protected void loadExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			folder = intent.getParcelableExtra("socialGroupFolder");
		}
	}

	@Override
	protected void initContent() {
		setContentResource(R.layout.default_list);
		setTitle(folder.getName());
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);
		getContent().setBackgroundColor(
				getResources().getColor(R.color.semi_transparent_white));
	}

	protected SocialGroupDocument getItem(int position) {
		return data.get(position);
	}

	protected int getItemCount() {
		return data.size();
	}

	@Override
	protected void updateListView(ViewGroup listView) {
		data = WebServiceStub.getInstance(getApplicationContext())
				.getSocialGroupDocuments(folder.getId());
		// One PDF icon drawable is shared by every row.
		Drawable drawable = DrawableSelector.getDocsPdf(this);
		for (int q = 0; q < getItemCount(); q++) {
			final int index = q;
			final SocialGroupDocument item = getItem(q);
			View rowView = getRowView(q);
			setRowTitle(rowView, item.getName());
			// For example, a size of 120 gives "Size: 120kb   Uploaded: " followed by the upload
			// date.
			final String content = "Size: " + item.getSizeKb() + "kb   "
					+ "Uploaded: " + item.getUploadDate();
			setRowMessage(rowView, content);
			setRightIcon(rowView, drawable);
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each listener captures its own row index; the dialog then drives the open.
					selectedIndex = index;
					showDialog(DIALOG_OPEN_DOCUMENT);
				}
			};
			getRowTitle(rowView).setOnClickListener(clickListener);
			rowView.setOnClickListener(clickListener);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_OPEN_DOCUMENT:
			dialog = new AlertDialog.Builder(this).create();
			AlertDialog alertDialog = (AlertDialog) dialog;
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, "Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openPdfViewer();
						}
					});
			alertDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pdfOpenCancelled = true;
						}
					});
			// The framework also calls onPrepareDialog on every showDialog, so on first show it
			// runs twice; the second run cancels the first timer, leaving one pending callback.
			onPrepareDialog(id, dialog);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private void openPdfViewer() {
		// Timer fired after Cancel: drop the timer and clear the flag so the next dialog starts
		// fresh.
		if (pdfOpenCancelled) {
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
			pdfOpenCancelled = false;
		} else {
			// Ok or timeout: stop the timer so it cannot trigger a second open.
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
			dismissDialog(DIALOG_OPEN_DOCUMENT);
			if (!pdfOpen) {
				pdfOpen = true;
				if (pdfLoader == null
						|| pdfLoader.getStatus() == AsyncTask.Status.FINISHED) {
					pdfLoader = new PDFLoader();
					pdfLoader.execute();
				}
			}
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_OPEN_DOCUMENT:
			if (dialog instanceof AlertDialog) {
				dialog.setTitle("Document Open");
				((AlertDialog) dialog).setMessage("You are about to leave the "
						+ getResources().getString(R.string.app_name)
						+ " app.");
			} else {
				dialog.setTitle("You are about to leave the "
						+ getResources().getString(R.string.app_name) + " app.");
			}
			// Open the document automatically if the user does not answer
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			// Each new showing of the dialog forgets an earlier Cancel.
			pdfOpenCancelled = false;
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the timer's own thread, so the open is posted to the UI
					// thread, where dialogs and AsyncTasks are handled.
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
		 * Carries a failure from the background thread to onPostExecute, which reports it on the
		 * UI thread.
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
				WebService service = WebServiceStub
						.getInstance(getApplicationContext());
				file = service.loadSocialGroupDocument(
						SocialGroupDocumentsActivity.this,
						data.get(selectedIndex));
			} catch (ResponseException e) {
				this.e = e;
			}
			return file;
		}

		@Override
		protected void onPostExecute(File result) {
			dismissProgressDialog();
			if (e == null) {
				// With no exception but a null or missing file, nothing is opened and no message
				// is shown.
				if ((result != null) && (result.exists())) {
					Log.d(getClass().getSimpleName(),
							"Openning the pdf document...");
					Uri path = Uri.fromFile(result);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, "application/pdf");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException eF) {
						Toast.makeText(SocialGroupDocumentsActivity.this,
								"No Application Available to View PDF",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				showMessageDialog(getResources().getString(R.string.error),
						e.getSmpkStatusMessage());
			}
			// Cleared on every outcome, so a later tap can open a document again.
			pdfOpen = false;
		}
	}

}
