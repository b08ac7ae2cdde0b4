/*
 * Shows the URL from the intent's "url" extra in a WebView with back, forward, refresh and close
 * header buttons, or hands it to another app. onCreate hides the action bar, then createGUI sets
 * up the layout, button listeners, JavaScript and zoom, and updateGUI decides where the URL goes.
 * YouTube links open as vnd.youtube URIs and PDF links open through an ACTION_VIEW intent, in both
 * cases closing this screen. Any other URL loads in the WebView, whose client also sends PDF links
 * out, shows a progress dialog while a page loads and cancels pages with SSL errors.
 */
package com.galbenix.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galbenix.R;
import com.galbenix.TC2Application;

public class ModalWebViewActivity extends DefaultGeneralActivity implements View.OnClickListener {

	private static final String LOG_TAG = ModalWebViewActivity.class.getSimpleName();

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideActionBar();

		createGUI();
		updateGUI();
		
		TC2Application.trackScreen(getIntent().getStringExtra("url"));
	}

	private void createGUI() {
		setContentResource(R.layout.web_view);

		// Buttons get listeners only when the header layout is set.
		if (setHeaderResource(R.layout.header_modal_web)) {
			findViewById(R.id.button_back).setOnClickListener(this);
			findViewById(R.id.button_next).setOnClickListener(this);
			findViewById(R.id.button_refresh).setOnClickListener(this);
			findViewById(R.id.button_close).setOnClickListener(this);
		}

		// The content view must be a WebView for this cast.
		webView = (WebView) getContent();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
	}

	private void updateGUI() {
		final String url = getIntent().getStringExtra("url");
		Log.d(LOG_TAG, "URL: " + url);

		// Open YouTube links in the YouTube app
		try {
			if (url.matches("^http://(www\\.)?youtube.+")) {
				String[] parameters = url.split("\\?")[1].split("&");
				for (String param : parameters) {
					if (param.startsWith("v=")) {
						String videoId = param.substring(2);
						Log.d(LOG_TAG, "Find youtube with videoID: " + videoId);
						Intent launchYouTubeApp = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));
						startActivity(launchYouTubeApp);
						finish();
						return;
					}
				}
			}

			if (url.matches("^http://(www\\.)?youtu\\.be/.+")) {
				String videoId = url.split("youtu.be/")[1].split("[?&]")[0];
				Log.d(LOG_TAG, "Find youtu.be/ with videoID: " + videoId);
				Intent launchYouTubeApp = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));
				startActivity(launchYouTubeApp);
				finish();
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// check if we have a PDF: .pdf
		if (url.endsWith(".pdf")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.w(LOG_TAG, "No app found to view PDF: " + url, e);
			}
			finish();
		} else {
			// Enable DOM storage
			webView.getSettings().setDomStorageEnabled(true);
			webView.loadUrl(url);

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// check if we have a PDF: .pdf
					if (url.endsWith(".pdf")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Log.w(LOG_TAG, "No app found to view PDF: " + url, e);
						}
						// Returning true stops the WebView from loading the PDF, so the current
						// page stays.
						return true;
					} else {
						return super.shouldOverrideUrlLoading(view, url);
					}
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// The previous dialog is dismissed before a new one is shown on each page
					// start.
					dismissProgressDialog();
					showProgressDialog("Loading page...");
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Both a finished load and an error dismiss the dialog, so either outcome
					// clears it.
					dismissProgressDialog();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					dismissProgressDialog();
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Refuse pages with invalid SSL certificates
					handler.cancel();
				}

			});
		}
	}

	@Override
	public void onClick(View v) {
		// Back and forward move through the WebView's own history; close just finishes the
		// activity.
		if (v.getId() == R.id.button_back) {
			webView.goBack();
		} else if (v.getId() == R.id.button_next) {
			webView.goForward();
		} else if (v.getId() == R.id.button_refresh) {
			webView.reload();
		} else if (v.getId() == R.id.button_close) {
			finish();
		}
	}

}
