/*
 * Records one voice memo through Recorder and plays it back with a reused MediaPlayer, keeping the
 * buttons, status text and progress bar in step with whichever session is running. The single
 * pressedMediaButton flag is true while either a recording or a playback runs, and the same flag
 * drives both clickButtonRecord and clickButtonPlay. setDisableOtherMediaButton leaves only the
 * active button enabled, so only that button can end the session. During a session, a Timer fires
 * TimerProgressTask once per second to advance the bar on the UI thread; onPause ends any session
 * and onDestroy releases the player.
 */
package com.ixnedor.ui.parking;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.utils.Recorder;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * VoiceMemo class. Controlling audio stuff.
 */
public class RecordActivity extends DefaultGeneralActivity implements View.OnClickListener {
	// audio/video
	private ProgressBar progressBar;
	private Recorder recorder;
	private TextView recordState;
	private ImageView imageBack, imageRecord, imagePlay, imageDelete;
	// play/pause, playing/paused
	private boolean pressedMediaButton;
	// media player
	private MediaPlayer player;

	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so each record or playback session
	 * creates a new one and cancels it when the session ends.
	 */
	private Timer progressTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.record);

		tvMainTitle.setText(R.string.PARKING);

		// recorder
		this.recorder = new Recorder(this);
		// player
		this.player = new MediaPlayer();

		// find view and set listeners
		imageBack = (ImageView) findViewById(R.id.record_back);
		imageRecord = (ImageView) findViewById(R.id.button_record);
		imagePlay = (ImageView) findViewById(R.id.button_play);
		progressBar = (ProgressBar) findViewById(R.id.progress_audio);
		recordState = (TextView) findViewById(R.id.text_record_info);
		imageDelete = (ImageView) findViewById(R.id.button_delete);

		imageBack.setOnClickListener(this);
		imageRecord.setOnClickListener(this);
		imagePlay.setOnClickListener(this);
		imageDelete.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Play/pause stuff.
		this.pressedMediaButton = false;
		// The session flag was just cleared because onPause stopped any session; with no saved
		// memo, only record stays enabled so play and delete cannot act on a missing file.
		if (recorder.existRecord()) {
			setLastRecordState();
			setEnableAllMediaButton();
		} else {
			setDisableOtherMediaButton(this.imageRecord);
			setLastRecordState();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops whatever is running when the activity leaves the foreground, so nothing keeps
		// recording or playing; onResume then resets the flag and buttons.
		if (player != null && player.isPlaying())
			player.stop();

		if (recorder != null && recorder.isRecording())
			recorder.stopRecord();

		if (progressTimer != null)
			progressTimer.cancel();
	}

	@Override
	protected void onDestroy() {
		// Frees the player's native resources and nulls the field so later null checks skip it.
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	/**
	 * Sets information text.
	 */
	private void setLastRecordState() {
		recordState.setVisibility(View.VISIBLE);

		File fileRecord = recorder.getRecordFile();
		if (fileRecord != null) {
			Date date = new Date(fileRecord.lastModified());
			// Formats the file's modification time as abbreviated weekday, abbreviated month, day
			// of month and 12-hour time with AM/PM, all taken from the same Date argument.
			recordState.setText(String.format("Last recorded %1$ta %1$tb %1$td at %1$tr", date));
		} else {
			recordState.setText("Take a voice memo");
			imagePlay.setImageResource(R.drawable.play_button_disabled);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.record_back)
			finish();

		if (v.getId() == R.id.button_record) {
			clickButtonRecord();
		}

		if (v.getId() == R.id.button_play) {
			clickButtonPlay();
		}

		if (v.getId() == R.id.button_delete) {
			// The Yes handler deletes the file directly, refreshes the status text and leaves only
			// record enabled; onDialogFinished holds a second delete path for dialogs finished
			// with BUTTON_YES.
			showChoiceDialog("", getString(R.string.delete_current_recording), R.id.button_delete);
			messageDialog.setButton1("Yes", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					File file = recorder.getRecordFile();
					file.delete();
					setLastRecordState();
					dismissMessageDialog();
					setDisableOtherMediaButton(imageRecord);
				}
			});
		}
	}

	@Override
	public void onDialogFinished(DialogInterface dialog, int buttonId) {
		if (dialogId == R.id.button_delete && buttonId == BUTTON_YES) {
			recorder.deleteRecord();
			// If no file, disable.
			setDisableOtherMediaButton(this.imageRecord);
		} else {
			super.onDialogFinished(dialog, buttonId);
		}
	}

	public void clickButtonPlay() {

		// Stop branch: it ends playback, re-enables every button and restores the status text. The
		// completion listener also reaches this branch, through performClick.
		if (pressedMediaButton) {
			if (player.isPlaying()) {
				player.stop();
				imagePlay.setImageResource(R.drawable.playbutton);
			}
			setEnableAllMediaButton();
			pressedMediaButton = false;
			progressTimer.cancel();
			progressBar.setVisibility(View.GONE);
			setLastRecordState();
		} else {
			try {
				File file = recorder.getRecordFile();

				if (file != null) {
					// reset returns the reused player to idle, which setDataSource requires after
					// an earlier playback.
					player.reset();
					player.setDataSource(file.getAbsolutePath());
					player.prepare();
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// On complete, reset state.
							imagePlay.performClick();
							// By completion the player is no longer playing, so the stop branch
							// skips its icon change; the icon is therefore reset here.
							imagePlay.setImageResource(R.drawable.playbutton);
						}
					});
					player.start();

					// The bar counts whole seconds: a 12,500 ms memo gives a max of 12, matching
					// the one-second ticks.
					progressBar.setMax(player.getDuration() / 1000);

					progressTimer = new Timer();
					recordState.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					// No finishButton is passed, so reaching the max clicks nothing; playback ends
					// through the completion listener instead.
					progressTimer.schedule(new TimerProgressTask(), 0, 1000);
					imagePlay.setImageResource(R.drawable.pausebutton);
					setDisableOtherMediaButton(this.imagePlay);
					pressedMediaButton = true;
				}
			} catch (IOException e) {
				// Raised by setDataSource or prepare; the flag stays false, so the next click
				// tries playback again.
				e.printStackTrace();
				Toast.makeText(this, "Recording could not be played", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void clickButtonRecord() {
		// 处于录音状态
		if (pressedMediaButton) {
			recorder.stopRecord();
			imageRecord.setImageResource(R.drawable.recordbutton);
			imagePlay.setImageResource(R.drawable.playbutton);
			setEnableAllMediaButton();
			pressedMediaButton = false;
			progressBar.setVisibility(View.GONE);
			progressTimer.cancel();
			setLastRecordState();
		}
		// 处于等待录音状态
		else {
			// Start branch: only record (now a stop button) stays enabled.
			recorder.startRecord();
			imageRecord.setImageResource(R.drawable.stopbutton);
			imagePlay.setImageResource(R.drawable.play_button_disabled);
			setDisableOtherMediaButton(this.imageRecord);
			pressedMediaButton = true;
			recordState.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			// Caps a recording at 30 seconds: tick k runs at k seconds with progress k, and at
			// progress 30 the task clicks the record button, which runs the stop branch.
			progressBar.setMax(30);
			progressTimer = new Timer();
			progressTimer.schedule(new TimerProgressTask(this.imageRecord), 0, 1000);
		}
	}

	private void setEnableAllMediaButton() {
		imageDelete.setEnabled(true);
		imagePlay.setEnabled(true);
		imageRecord.setEnabled(true);
	}

	private void setDisableOtherMediaButton(ImageView button) {
		imageDelete.setEnabled(false);
		imagePlay.setEnabled(false);
		imageRecord.setEnabled(false);

		// Disables all three buttons first, then re-enables the given one, so any of the buttons
		// can be passed.
		button.setEnabled(true);
	}

	protected class TimerProgressTask extends TimerTask {
		/**
		 * Starts at -1 so the first run, scheduled with zero delay, shows 0.
		 */
		private int progress = -1;
		private ImageView finishButton;

		public TimerProgressTask() {
		}

		public TimerProgressTask(ImageView finishButton) {
			this.finishButton = finishButton;
		}

		@Override
		public void run() {
			progress++;

			// Timer tasks run on the Timer's own thread, so the progress update and the click are
			// posted to the UI thread.
			RecordActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progress < progressBar.getMax())
						progressBar.setProgress(progress);
					else if (null != finishButton)
						finishButton.performClick();
				}
			});
		}
	}
}
