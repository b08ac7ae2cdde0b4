package com.galbenix.ui.amenity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbenix.R;
import com.galbenix.model.AmenityService;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.webservice.WebServiceStub;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows one amenity service. The service comes from the "amenityService" extra, or is fetched by
 * "amenityId" and "serviceId" when that extra is absent.
 */
public class AmenityServiceDetailsActivity extends DefaultGeneralActivity {


	private String amenityId = null;
	private String serviceId = null;
	private AmenityService service = null;
	private PDFLoader pdfLoader;
	/**
	 * Set once a document load starts so the Ok button and the timer can't both open it. It is
	 * cleared only in onResume.
	 */
	private boolean pdfOpen = false;
	private Timer timer;
	/**
	 * Set by Cancel. The still-pending timer callback reads it and then stops without opening
	 * anything. The back key cancels the timer itself.
	 */
	private boolean pdfOpenCancelled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before fillContent looks up its views. The default image is shown
		// even when no service is found.
		initContent();
		
		loadExtras();
		
		if(service != null)
			fillContent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		pdfOpen = false;
		// A countdown that onPause stopped starts again, unless Cancel has closed its dialog
		if(timer != null) {
			if(pdfOpenCancelled)
				timer = null;
			else
				showDialog(1);
		}
		pdfOpenCancelled = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The document is not opened while the screen is away
		if(timer != null)
			timer.cancel();
	}


	private AmenityService getService(String amenityId, String serviceId) {
		AmenityService service = WebServiceStub.getInstance(getApplicationContext()).getAmenityService(amenityId, serviceId);
		return service;
	}
	
	private void loadExtras() {
		Intent i = getIntent();
		if(i != null) {
			Bundle b = getIntent().getExtras();
			if(b != null && !b.isEmpty()) {
				// Load the service
				if(b.containsKey("amenityService")) {
					service = (AmenityService) b.getParcelable("amenityService");
				}
				// Load the amenity id
				if(b.containsKey("amenityId")) {
					amenityId = b.getString("amenityId");
				}
				// Load the service id
				if(b.containsKey("serviceId")) {
					serviceId = b.getString("serviceId");
				}
			}
			// Load the service from web service, off the UI thread; the content is filled when it
			// arrives
			if(service == null && amenityId != null && serviceId != null)
				new ServiceLoader().execute();
		}
	}

	/**
	 * Sets up the content, for example,
	 * set content resource file to a layout
	 * screens.
	 * Also, sets up things like buttons or list
	 * view, and triggers proper logic when
	 * needed.
	 */
	private void initContent() {
		setContentResource(R.layout.amenity_service_details);
		// Start by setting the back and home buttons
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);
		
		// Set the frame on the panel
		View panelView = findViewById(R.id.amenity_service_details_panel);
		panelView.setBackgroundDrawable(DrawableSelector.getPictureFrameBackground(this));
		// Set the frame on the image view
		ImageView imageView = getImageView();
		imageView.setBackgroundDrawable(DrawableSelector.getPictureFrameBorder(this));
		// Set default image
		imageView.setImageDrawable(DrawableSelector.getPictureFrameNoImage(this));
	}

	/**
	 * Fills the screen with data by
	 * preparing the screen to show it
	 * to the user.
	 */
	private void fillContent() {
		// Set the service name
		setTitle(service.getName());
		// Set the attachment button
		setAttachmentButton(service.getAttachmentName());
		// Set the description
		setDescription(service.getDescription());
		// Set the image view
		if(service.getImageUrl() != null)
			ImageLoaderHelper.displayImage(service.getImageUrl(), getImageView());
	}

	private ImageView getImageView() {
		return (ImageView)findViewById(R.id.amenity_service_details_image);
	}

	/**
	 * Sets the description text to shown it to the user.
	 * @param description
	 */
	private void setDescription(CharSequence description) {
		if(description != null && !description.equals("")) {
			TextView titleView = (TextView)findViewById(R.id.amenity_service_details_description);
			titleView.setText(description);
		}	
	}
	
	/**
	 * Shows the attachment button when there is an attachment name.
	 * @param attachmentName
	 */
	private void setAttachmentButton(CharSequence attachmentName) {
		if(attachmentName != null && !attachmentName.equals("")) {
			// Set the button attributes
			final Button diningPdfButton = (Button)findViewById(R.id.amenity_service_details_button);
			diningPdfButton.setText(service.getAttachmentName());
			diningPdfButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(1);
				}
				
			});
			
			diningPdfButton.setVisibility(Button.VISIBLE);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case(1):
			// Confirm button
			String confirmButtonText = "Ok";
			DialogInterface.OnClickListener confirmButtonClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openPdfViewer();
				}
			};
			// Cancel button
			String cancelButtonText = "Cancel";
			DialogInterface.OnClickListener cancelButtonClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel closes the dialog but leaves the timer running. This flag makes the
					// timer's later call to openPdfViewer stop the timer and return.
					pdfOpenCancelled = true;
				}
			};
			// Create the alert dialog
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			dialog = alertDialog;
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, confirmButtonText, confirmButtonClick);
			alertDialog.setButton(Dialog.BUTTON_NEGATIVE, cancelButtonText, cancelButtonClick);
			// The back key closes the dialog without a button, so it stops the countdown here
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(timer != null) {
						timer.cancel();
						timer = null;
					}
				}
			});
			onPrepareDialog(id, dialog);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	private void openPdfViewer() {
		if(pdfOpenCancelled) {
			// Opening was cancelled: stop the timer and reset the flag
			if(timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
			pdfOpenCancelled = false;
			return;
		}
		// Stop the timer
		if(timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		// Dismiss the dialog and open the pdf viewer
		dismissDialog(1);
		// Once pdfOpen is true, further calls do nothing until onResume clears it, for example
		// after returning from the viewer.
		if(!pdfOpen) {
			pdfOpen = true;
			// An AsyncTask instance can run only once, so a new loader replaces a finished one. A
			// loader that is still running is left alone.
			if(pdfLoader == null || pdfLoader.getStatus() == AsyncTask.Status.FINISHED) {
				pdfLoader = new PDFLoader(); 
				pdfLoader.execute();
			}
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		switch(id) {
		case(1):
			String message = "You are about to leave the "+getResources().getString(R.string.app_name)+" app.";
			if(dialog instanceof AlertDialog) {
				dialog.setTitle("Document Open");
				((AlertDialog)dialog).setMessage(message);
			} else {
				dialog.setTitle(message);
			}
			
			// Create the timer. The framework prepares the dialog again after onCreateDialog has,
			// so a countdown already running is replaced.
			if(timer != null)
				timer.cancel();
			timer = new Timer();
			// The Timer callback runs on its own thread, so openPdfViewer is posted to the UI
			// thread where dialogs and AsyncTask.execute must be called.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							openPdfViewer();
						}
					});
				}
			}, 5*1000); // open the document automatically after 5 seconds
			
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}
	
	private class ServiceLoader extends AsyncTask<Void, Void, AmenityService> {

		@Override
		protected AmenityService doInBackground(Void... params) {
			return getService(amenityId, serviceId);
		}

		@Override
		protected void onPostExecute(AmenityService result) {
			service = result;
			if(service != null)
				fillContent();
		}
	}

	private class PDFLoader extends AsyncTask<Void, Void, File> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("Please Wait...");
		}

		@Override
		protected File doInBackground(Void... params) {
			String attachmentUrl = service.getAttachmentUrl();
			// The name is keyed by attachment id, for example id 42 gives
			// "service_attachment_42.pdf".
			String fileName = "service_attachment_"+service.getAttachmentId()+".pdf";
			File file = WebServiceStub.getInstance(getApplicationContext()).getDocument(AmenityServiceDetailsActivity.this, attachmentUrl, fileName);
			return file;
		}

		@Override
		protected void onPostExecute(File file) {
			dismissProgressDialog();
			Intent openPdf;
			// For a null or missing file, only the progress dialog is closed and nothing is shown
			// to the user.
			if(file != null && file.exists()){
				Log.d(getClass().getSimpleName(), "Openning the pdf document...");
				Uri path = Uri.fromFile(file);
				openPdf = new Intent(Intent.ACTION_VIEW);
				openPdf.setDataAndType(path, "application/pdf");
				openPdf.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try
				{
					startActivity(openPdf);
				}
				catch(ActivityNotFoundException noPDFAppAvailable)
				{
					Toast.makeText(AmenityServiceDetailsActivity.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
}
