package com.galbenix.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Progress dialog with a title, an optional message and a frame-animation loader that runs while
 * the dialog is shown.
 */
public class CustomProgressDialog extends Dialog {

	/** Timed task used to show the animation frames. */
	private Timer loaderTimer;
	private TextView titleView, messageView;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		initContent(context);
	}

	/**
	 * Sets the default content view and setting up the views.
	 */
	private void initContent(Context context) {

		// Transparent window so only the dialog view's own background is visible.
		getWindow().setBackgroundDrawable(DrawableSelector.getTransparent(context));

		View dialogView = View.inflate(context, R.layout.custom_progress_dialog, null);
		dialogView.setBackgroundDrawable(DrawableSelector.getDialogBackground(context));

		setContentView(dialogView);

		ImageView loaderView = getLoaderView();

		// getLoader() casts this drawable, so DrawableSelector.getLoader must return an
		// AnimationDrawable.
		loaderView.setImageDrawable(DrawableSelector.getLoader(context));

		titleView = (TextView) findViewById(R.id.custom_progress_dialog_title);

		messageView = (TextView) findViewById(R.id.custom_progress_dialog_message);

		Integer color = DrawableSelector.getDialogTextColor(getContext());
		// A null color keeps the layout's text colors.
		if (color != null) {
			titleView.setTextColor(color);
			messageView.setTextColor(color);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		// An empty message is hidden when the title is set; a later setMessage with text shows it
		// again.
		if("".equals(messageView.getText().toString()) || messageView.getText().toString() == null){
			messageView.setVisibility(View.GONE);
		}
	}
	
	public void setMessage(CharSequence title){

		if (title == null || "".equals(title.toString()) || title.toString() == null) {
			messageView.setVisibility(View.GONE);
		}else{
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(title);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		stopLoader();
	}

	@Override
	protected void onStart() {
		super.onStart();

		startLoader();
	}

	/**
	 * Gets the ImageView which holds the progress loader.
	 * 
	 * @return The ImageView which holds the progress loader.
	 */
	protected ImageView getLoaderView() {
		return (ImageView) findViewById(R.id.custom_progress_dialog_loader);
	}

	/**
	 * Gets the AnimationDrawable which is the animation loader.
	 * 
	 * @return The AnimationDrawable which is the animation loader.
	 */
	protected AnimationDrawable getLoader() {
		return (AnimationDrawable) getLoaderView().getDrawable();
	}

	/**
	 * Starts the loader.
	 */
	protected void startLoader() {
		if (getLoaderView() != null) {
			// Cancels any earlier timer so repeated starts never leave two timers running.
			stopLoader();

			loaderTimer = new Timer();
			// First try after 200 ms, then once a second. The animation is started until it
			// reports running, and then the timer cancels itself.
			loaderTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (getLoader().isRunning()) {
						loaderTimer.cancel();
					} else {
						getLoader().start();
					}
				}
			}, 200, 1000);
		}
	}

	/**
	 * Stops the loader.
	 */
	protected void stopLoader() {
		if (loaderTimer != null) {
			loaderTimer.cancel();
		}
	}
}
