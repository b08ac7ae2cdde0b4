/*
 * Shows a light gray preview screen for the SocialGroupDocument passed as the
 * "socialGroupDocument" intent extra, with back and home header buttons. The layout is always
 * built, but the title is set to the document name only when that extra was present.
 */
package com.galbenix.ui.groups;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.galbenix.R;
import com.galbenix.model.groups.SocialGroupDocument;
import com.galbenix.ui.DefaultGeneralActivity;

public class SocialGroupDocumentPreviewActivity extends
		DefaultGeneralActivity {

	private SocialGroupDocument document;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent();
		if (loadExtras()) {
			fillContent();
		}
	}

	private boolean loadExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			document = intent.getParcelableExtra("socialGroupDocument");
		}
		return document != null;
	}

	private void initContent() {
		setContentResource(R.layout.social_group_document_preview);
		getContent().setBackgroundColor(Color.LTGRAY);

		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);
	}

	private void fillContent() {
		setTitle(document.getName());
	}

}
