package com.galbenix.ui;

import android.os.Bundle;

/**
 * Video module: plays the stream of the "videoUrl" extra.
 */
public class PlayVideoActivity extends VideoActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		startPlaying(getIntent().getStringExtra("videoUrl"));
	}
}
