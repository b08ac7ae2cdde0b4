/*
 * Runs the parking memo screen: free-text notes, one voice recording, a link to saving the parking
 * location and a link to a photo screen. Notes are written to shared preferences on every text
 * change and reloaded in onResume. Play and record are toggles that share the pressedMediaButton
 * flag; starting one disables the others, and stopping re-enables all three and refreshes the
 * record info through setLastRecordState. While media runs, a Timer drives TimerProgressTask once
 * a second to advance the progress bar, and for recording it presses record again at the limit.
 * onResume also picks the location button icon by asking LocationActivity.readLastLocation whether
 * a spot is stored.
 */
package com.galbenix.ui.parking;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.utils.Recorder;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ParkingActivity extends DefaultGeneralActivity implements View.OnClickListener {

	/**
	 * True while a playback or a recording started here is active; the play and record handlers
	 * use it to choose between starting and stopping. Starting either one disables the other
	 * button, so the flag always refers to the button still enabled.
	 */
	private boolean pressedMediaButton;
	private Button buttonPlay;
	private Button buttonDelete;
	private Button buttonRecord;
	private Button buttonLocation;
	private Button buttonCamera;
	private TextView recordState;

	private MediaPlayer player;
	private Recorder recorder;
	private EditText editNoteView;

	private ProgressBar progressBar;
	/**
	 * A new Timer is created for each playback or recording; it is cancelled when either stops and
	 * in onPause.
	 */
	private Timer progressTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the keyboard from opening over the notes field when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		tvMainTitle.setText(R.string.PARKING);
		setContentResource(R.layout.park_memo);

		if (setHeaderResource(R.layout.default_header)) {
			getHeader().setBackgroundDrawable(DrawableSelector.getHeader(this));
		}

		// set Back Button
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);

		recorder = new Recorder(this);
		player = new MediaPlayer();

		editNoteView = (EditText) findViewById(R.id.edit_notes);
		buttonPlay = (Button) findViewById(R.id.button_play);
		if (DrawableSelector.getPlayButtonDisabled(getApplicationContext()) != null) {
			buttonPlay.setBackgroundDrawable(DrawableSelector.getPlayButtonDisabled(getApplicationContext()));
		}
		buttonDelete = (Button) findViewById(R.id.button_delete);
		if (DrawableSelector.getDeleteButtonDisabled(getApplicationContext()) != null) {
			buttonDelete.setBackgroundDrawable(DrawableSelector.getDeleteButtonDisabled(getApplicationContext()));
		}

		buttonRecord = (Button) findViewById(R.id.button_record);
		if (DrawableSelector.getRecordButton(getApplicationContext()) != null) {
			buttonRecord.setBackgroundDrawable(DrawableSelector.getRecordButton(getApplicationContext()));
		}

		buttonLocation = (Button) findViewById(R.id.button_save_my_location);
		if (DrawableSelector.getSaveLocationButton(getApplicationContext()) != null) {
			buttonLocation.setBackgroundDrawable(DrawableSelector.getSaveLocationButton(getApplicationContext()));
		}

		buttonCamera = (Button) findViewById(R.id.button_take_photo);
		if (DrawableSelector.getTakePhotoButton(getApplicationContext()) != null) {
			buttonCamera.setBackgroundDrawable(DrawableSelector.getTakePhotoButton(getApplicationContext()));
		}
		progressBar = (ProgressBar) findViewById(R.id.progress_audio);
		recordState = (TextView) findViewById(R.id.text_record_info);

		buttonDelete.setOnClickListener(this);
		buttonPlay.setOnClickListener(this);
		buttonRecord.setOnClickListener(this);
		buttonLocation.setOnClickListener(this);
		buttonCamera.setOnClickListener(this);

		editNoteView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke rewrites the whole notes text to preferences, so nothing has to
				// be saved on exit.
				editNotes(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Devices without a camera get a disabled photo button.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			buttonCamera.setEnabled(false);
		}

		TC2Application.trackScreen("PARKING");
	}

	@Override
	public void onResume() {
		super.onResume();

		// Setting the text fires the watcher, which writes the same notes straight back.
		editNoteView.setText(loadNotes());

		// onPause has already stopped any playback or recording, so no media action is in progress
		// at this point.
		pressedMediaButton = false;
		if (recorder.existRecord()) {
			setLastRecordState();
			setEnableAllMediaButton();
		} else {
			// Without a record only the record button stays usable.
			setDisableOtherMediaButton(buttonRecord);
			setLastRecordState();
		}

		// Location check
		Location location = LocationActivity.readLastLocation(this, Calendar.getInstance());
		buttonLocation.setBackgroundResource(location == null ? R.drawable.save_location_button
				: R.drawable.location_saved_button);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops playback, recording and progress ticks so nothing keeps running off screen;
		// onResume then resets the flag and the buttons.
		if (player != null && player.isPlaying()) {
			player.stop();
		}
		if (recorder != null && recorder.isRecording()) {
			recorder.stopRecord();
		}
		if (progressTimer != null) {
			progressTimer.cancel();
		}
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			// After release the player cannot be reused; nulling it makes the check in onPause
			// skip it.
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	/** Update the text fields with the latest record (if exist) */
	private void setLastRecordState() {
		recordState.setVisibility(View.VISIBLE);

		// A non-null file means a record exists, and its last-modified time is shown as the
		// recording time.
		File fileRecord = recorder.getRecordFile();
		if (fileRecord != null) {
			Date date = new Date(fileRecord.lastModified());
			// One Date argument feeds all four fields: abbreviated weekday, abbreviated month,
			// two-digit day of month and 24-hour hours:minutes.
			recordState.setText(String.format("Recording made: %1$ta %1$tb %1$td at %1$tR", date));

			if (DrawableSelector.getPlayButton(getApplicationContext()) != null) {
				buttonPlay.setBackgroundDrawable(DrawableSelector.getPlayButton(getApplicationContext()));
			} else {
				buttonPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_btn));
			}
			if (DrawableSelector.getDeleteButton(getApplicationContext()) != null) {
				buttonDelete.setBackgroundDrawable(DrawableSelector.getDeleteButton(getApplicationContext()));
			} else {
				buttonDelete.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_btn));
			}
		} else {
			recordState.setText("Nothing recorded");
			if (DrawableSelector.getPlayButtonDisabled(getApplicationContext()) != null) {
				buttonPlay.setBackgroundDrawable(DrawableSelector.getPlayButtonDisabled(getApplicationContext()));
			} else {
				buttonPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_button_disabled));
			}
			if (DrawableSelector.getDeleteButtonDisabled(getApplicationContext()) != null) {
				buttonDelete.setBackgroundDrawable(DrawableSelector.getDeleteButtonDisabled(getApplicationContext()));
			} else {
				buttonDelete.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_button_disabled));
			}
		}
	}

	/** Load the notes from shared preferences */
	private String loadNotes() {
		Resources res = getResources();
		SharedPreferences shared = getSharedPreferences(res.getString(R.string.app_name), MODE_PRIVATE);
		return shared.getString("NOTES", "");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_play) {
			clickButtonPlay();
		} else if (v.getId() == R.id.button_record) {
			clickButtonRecord();
		} else if (v.getId() == R.id.button_delete) {
			// The confirmation only appears when a record exists; its Yes button deletes the file
			// directly, refreshes the info text and leaves only record enabled.
			if (recorder.existRecord()) {
				showChoiceDialog("Delete current record?", "", R.id.button_delete);
				messageDialog.setButton1("Yes", new View.OnClickListener() {
					public void onClick(View v) {
						File file = recorder.getRecordFile();
						file.delete();
						setLastRecordState();
						dismissMessageDialog();
						setDisableOtherMediaButton(buttonRecord);
					}
				});
			}
		} else if (v.getId() == R.id.button_save_my_location) {
			Intent intent = new Intent(this, LocationActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.button_take_photo) {
			Intent intent = new Intent(this, ParkingPhotoActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onDialogFinished(DialogInterface dialog, int which) {
		// For the delete dialog with which equal to 3 the recorder removes the record; every other
		// case goes to the base handler.
		if (dialogId == R.id.button_delete && which == 3) {
			recorder.deleteRecord();
			setDisableOtherMediaButton(buttonRecord);
		} else {
			super.onDialogFinished(dialog, which);
		}
	}

	public void clickButtonPlay() {
		// if pressedMediaButton = true is because play is running
		// so let's stop it.
		if (pressedMediaButton) {
			// Stop branch: reached by a user click or by the completion listener, restores the
			// play icon, re-enables all media buttons and ends the progress ticks.
			if (player.isPlaying())
				player.stop();

			if (DrawableSelector.getPlayButton(getApplicationContext()) != null) {
				buttonPlay.setBackgroundDrawable(DrawableSelector.getPlayButton(getApplicationContext()));
			} else {
				buttonPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_button_selector));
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
					// reset returns the reused player to its idle state so a new data source can
					// be set after an earlier playback.
					player.reset();
					player.setDataSource(file.getAbsolutePath());
					player.prepare();
					// At natural end the listener clicks play; because the flag is still true, the
					// stop branch above runs.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							buttonPlay.performClick();
						}
					});
					player.start();
					// Duration is known after prepare; dividing milliseconds by 1000 gives whole
					// one-second ticks, so 12500 ms gives a maximum of 12.
					progressBar.setMax(player.getDuration() / 1000);
					progressTimer = new Timer();

					recordState.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);

					// No finish button is given, so at the maximum the bar simply stops advancing
					// and the completion listener ends playback.
					progressTimer.schedule(new TimerProgressTask(), 0, 1000);
					if (DrawableSelector.getStopButton(getApplicationContext()) != null) {
						buttonPlay.setBackgroundDrawable(DrawableSelector.getStopButton(getApplicationContext()));
					} else {
						buttonPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));
					}
					setDisableOtherMediaButton(buttonPlay);
					pressedMediaButton = true;
				}
			} catch (IOException ex) {
				// On failure the flag and buttons stay as they were and only a toast is shown.
				ex.printStackTrace();
				Toast.makeText(this, "Recording could not be played", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void clickButtonRecord() {
		if (pressedMediaButton) {
			// Stop branch: reached by a user click or by the progress task at the limit; it
			// restores the record icon, re-enables the buttons and cancels the ticks.
			recorder.stopRecord();
			if (DrawableSelector.getRecordButton(getApplicationContext()) != null) {
				buttonRecord.setBackgroundDrawable(DrawableSelector.getRecordButton(getApplicationContext()));
			} else {
				buttonRecord.setBackgroundResource(R.drawable.record_button_selector);
			}
			setEnableAllMediaButton();
			pressedMediaButton = false;
			progressBar.setVisibility(View.GONE);
			progressTimer.cancel();
			setLastRecordState();
		} else {
			recorder.startRecord();
			if (DrawableSelector.getStopButton(getApplicationContext()) != null) {
				buttonRecord.setBackgroundDrawable(DrawableSelector.getStopButton(getApplicationContext()));
			} else {
				buttonRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));
			}
			setDisableOtherMediaButton(buttonRecord);
			pressedMediaButton = true;
			recordState.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			// 30 ticks of 1000 ms: when the task reaches 30 it clicks record, which runs the stop
			// branch, so a recording ends after about 30 seconds.
			progressBar.setMax(30);
			progressTimer = new Timer();
			// buttonRecord is the finish button, giving the automatic stop at the maximum.
			progressTimer.schedule(new TimerProgressTask(buttonRecord), 0, 1000);
		}
	}

	private void setEnableAllMediaButton() {
		buttonDelete.setEnabled(true);
		buttonPlay.setEnabled(true);
		buttonRecord.setEnabled(true);
	}

	/**
	 * All three are disabled first and the given one is re-enabled last, which works because it is
	 * always one of the three.
	 */
	private void setDisableOtherMediaButton(Button enabled) {
		buttonDelete.setEnabled(false);
		buttonPlay.setEnabled(false);
		buttonRecord.setEnabled(false);
		enabled.setEnabled(true);
	}

	/** Put the notes in shared preferences */
	private void editNotes(String notes) {
		Resources res = getResources();
		SharedPreferences shared = getSharedPreferences(res.getString(R.string.app_name), MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString("NOTES", notes);
		editor.commit();
	}

	/** Advances the progress bar each tick and clicks the finish button when the maximum is reached */
	protected class TimerProgressTask extends TimerTask {

		/**
		 * Starts at -1 so the first tick, run with no delay, shows 0.
		 */
		private int progress = -1;
		private Button finishButton;

		public TimerProgressTask() {
		}

		public TimerProgressTask(Button finishButton) {
			this.finishButton = finishButton;
		}

		@Override
		public void run() {
			// Counting happens on the timer thread, and the view work is posted with runOnUiThread
			// because views must be touched on the main thread.
			progress++;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progress < progressBar.getMax()) {
						progressBar.setProgress(progress);
					} else {
						// Past the maximum, a task without a finish button does nothing; with one,
						// the click stops the media and that stop branch cancels this timer.
						if (finishButton != null)
							finishButton.performClick();
					}
				}
			});
		}
	}
}
