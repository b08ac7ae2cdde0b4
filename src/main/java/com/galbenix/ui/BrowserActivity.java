package com.galbenix.ui;

import android.os.Bundle;

/**
 * Web page of the "url" extra, with the optional "title" extra as the screen title.
 */
public class BrowserActivity extends ModalWebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
	}
}
