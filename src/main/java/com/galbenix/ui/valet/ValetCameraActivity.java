/*
 * Shows the status of a vehicle request, and when that status carries a camera URL it keeps
 * reloading the image. onCreate reads the request extra and fetches its status with
 * LoadRequestStatusTask. That task fills the status text and cancel button, and starts a Timer
 * when the URL is longer than 3 characters. The timer ticks on its own thread and posts each load
 * to the main-thread handler. It skips a tick while the listener reports a load in progress.
 * onStart and onStop restart and stop the timer. CancelRequestTask sends a cancellation, and only
 * when that call raises an error does it stop the timer and offer a way back to the lobby.
 */
package com.galbenix.ui.valet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.valet.VehicleRequest;
import com.galbenix.model.valet.VehicleRequestStatus;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.LobbyPageActivity;
import com.galbenix.ui.frame.history.HistoryFramePage;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.webservice.WebServiceStub;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Timer;
import java.util.TimerTask;

public class ValetCameraActivity extends DefaultGeneralActivity {
	private VehicleRequest request;
	/**
	 * Null until LoadRequestStatusTask succeeds, which is why onStart checks it before restarting
	 * the timer.
	 */
	private VehicleRequestStatus requestStatus;

    private Timer updateTimer;
    /**
     * A delay of 0 makes the first load happen as soon as the timer starts; after that it runs
     * every updatePeriod milliseconds (3000).
     */
    private int updateDelay = 0;
    private int updatePeriod = 3000;
    /**
     * Created in onCreate on the main thread, so the loads posted from the timer thread run where
     * views may be touched.
     */
    Handler handler;
    private boolean isLoadingImage;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        handler = new Handler();
		initGUI();
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

		if (loadExtras()) {
			new LoadRequestStatusTask().execute();
		}
	}

	private boolean loadExtras() {
		final Intent intent = getIntent();
		if (intent != null) {
			request = intent.getParcelableExtra("vehicleRequest");
		}
		return request != null;
	}


    @Override
    protected void onStart() {
        super.onStart();
        // On the first start the status is not loaded yet, so the status task starts the timer.
        // Returning to the screen later restarts it here with the same URL rule.
        if (requestStatus != null && requestStatus.getVideoUrl().length() > 3) {
            startUpdateTimer();
        }
    }

    @Override
    protected void onStop() {
        // The timer stops whenever the screen leaves view, so no reloads run in the background.
        stopUpdateTimer();
        super.onStop();
    }

    private void initGUI() {
		setContentResource(R.layout.valet_camera_details);
		setDefaultHeader("Vehicle Status", true, true);
	}

	private void updateGUI() {
		if (requestStatus != null) {
			final TextView statusView = (TextView) findViewById(R.id.valet_camera_details_status);
			statusView.setText(requestStatus.getDescription());

			final View cancelView = findViewById(R.id.valet_camera_details_cancel);
			cancelView.setBackgroundDrawable(DrawableSelector.getButton(this));
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			cancelView.setVisibility(requestStatus.isCancelable() ? View.VISIBLE : View.INVISIBLE);
			if (requestStatus.isCancelable()) {
				cancelView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						new CancelRequestTask().execute();
					}
				});
			}
		}
	}

    // Periodically reloads the camera image unless a load is still in progress
    private void startUpdateTimer() {
        // Cancelling any existing timer first keeps onStart and the status task from leaving two
        // timers running.
        stopUpdateTimer();
        // The Timer runs on a daemon thread.
        updateTimer = new Timer(true);
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // A tick that finds a load in progress is dropped, not queued.
                if (!isLoadingImage) {
                    handler.post(new Runnable() {
                        public void run() {
                            ImageLoaderHelper.loadImage(requestStatus.getVideoUrl(),false,false, listener);
                        }
                    });
                }
            }
        }, updateDelay,updatePeriod);
    }

    private ImageLoadingListener listener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            isLoadingImage = true;
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            isLoadingImage = false;
        }

        @Override
        public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
            // The flag is cleared on both failure and completion, so the next tick can retry.
            isLoadingImage = false;
            // The loaded bitmap becomes the camera view's background (a load without a target
            // view hands in none).
            findViewById(R.id.camera_details_name).setBackground(new BitmapDrawable(getResources(), loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {}

    };

    /**
     * Cancelling discards future ticks, but runnables already posted to the handler still run.
     */
    private void stopUpdateTimer() {
        if (updateTimer !=null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    private class LoadRequestStatusTask extends AsyncTask<Void, Void, Void> {
		private ResponseException e;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Getting Request Status Info");
		}

		@Override
		protected Void doInBackground(final Void... params) {
			try {
				// requestStatus is written on the background thread and read in onPostExecute on
				// the main thread.
				requestStatus = WebServiceStub.getInstance(getApplicationContext()).getVehicleRequestStatus(request);
			} catch (final ResponseException e) {
				this.e = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			if (e == null) {
                // requestStatus is dereferenced here, which relies on a call that threw nothing
                // having returned a status.
                String video_fullpath = requestStatus.getVideoUrl();
                // The URL is logged at error level whenever a status loads.
                Log.e("LoadRequestStatusTask", "video url: " +video_fullpath +").");

				// The status text and cancel button are filled before the progress dialog closes.
				updateGUI();
				dismissProgressDialog();


                View imageStub = findViewById(R.id.image_stub);
                // only a URL longer than 3 characters is treated as a usable camera image
                if (video_fullpath.length() > 3) {
                    startUpdateTimer();
                    imageStub.setVisibility(View.GONE);
                    findViewById(R.id.camera_details_name).setVisibility(View.VISIBLE);
                } else {
                    imageStub.setVisibility(View.VISIBLE);
                    findViewById(R.id.camera_details_name).setVisibility(View.GONE);
                }

			} else {
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error), e.getSmpkStatusMessage());
			}
		}
	}

	private class CancelRequestTask extends AsyncTask<Void, Void, Void> {
		private ResponseException e;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Cancelling Request");
		}

		@Override
		protected Void doInBackground(final Void... params) {
			try {
				// The reply is ignored; only an exception changes what happens next.
				WebServiceStub.getInstance(getApplicationContext()).cancelVehicleRequest(request);
			} catch (final ResponseException e) {
				this.e = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			dismissProgressDialog();
			// On success the progress dialog closes and the screen stays as it is, with the timer
			// still running.
			if (e != null) {
                stopUpdateTimer();
				showMessageDialog("", e.getSmpkStatusMessage());
				getMessageDialog().setButton1("OK", new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						// The history pages are cleared before the lobby is brought to the front
						// of the task.
						HistoryFramePage.getInstance().clear();
						final Intent intent = new Intent(ValetCameraActivity.this, LobbyPageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				});
			}
		}
	}
}
