package com.galbenix.webservice;

import android.os.Bundle;

import com.galbenix.ui.ModalWebViewActivity;

/**
 * The "enroll for miles" page: ModalWebViewActivity showing the "ENROLL_FOR_MILES_URL" extra.
 */
public class WebViewActivity extends ModalWebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", getIntent().getStringExtra("ENROLL_FOR_MILES_URL"));
		super.onCreate(savedInstanceState);
	}
}
