package com.galbenix.ui.maps;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The Class LevelLoader.
 */
public class LevelLoader extends Dialog {

  /** The loader timer. */
  private Timer loaderTimer;

  /**
   * Instantiates a new level loader.
   *
   * @param context
   *            the context
   */
  public LevelLoader(final Context context) {

    // The dialog uses its own theme and layout, so the views read by setLevel and getLoaderView
    // come from dialog_level.
    super(context, R.style.DialogLoaderTheme);
    setContentView(R.layout.dialog_level);
  }

  /**
   * Sets the level.
   *
   * @param levelNumber
   *            the new level
   */
  public void setLevel(final CharSequence levelNumber) {

    TextView customTitle = (TextView) findViewById(R.id.text_dialog_map_level);
    customTitle.setText("" + levelNumber);
  }

  /* (non-Javadoc)
   * @see android.app.Dialog#onStop()
   */
  @Override
  protected void onStop() {

    super.onStop();
    // Cancels the polling timer so it stops once the dialog is no longer shown.
    stopLoader();
  }
  
  /* (non-Javadoc)
   * @see android.app.Dialog#onStart()
   */
  @Override
  protected void onStart() {

    super.onStart();
    startLoader();
  }
  
  /**
   * Gets the loader.
   *
   * @return the loader
   */
  protected AnimationDrawable getLoader() {

    return (AnimationDrawable) getLoaderView().getDrawable();
  }
  
  /**
   * Gets the loader view.
   *
   * @return the loader view
   */
  protected ImageView getLoaderView() {

    return (ImageView) findViewById(R.id.image_loader);
  }

  /**
   * Start loader.
   */
  protected  void startLoader() {

    // Only starts when the layout has the loader image. It cancels any earlier timer first, so
    // repeated starts never leave two timers running.
    if (getLoaderView() != null) {
      stopLoader();
      loaderTimer = new Timer();
      // The first check comes after 200 ms, then one every 1000 ms. Each check has the UI thread
      // start the animation if it is idle, and the timer cancels itself once it sees the animation
      // running.
      loaderTimer.scheduleAtFixedRate(new TimerTask() {
        @Override
        public void run() {
          if (getLoader().isRunning()) {
            loaderTimer.cancel();
          } else {
            getLoaderView().post(new Runnable() {
              @Override
              public void run() {
                getLoader().start();
              }
            });
          }
        }
      }, 200, 1000);
    }
  }

  /**
   * Stop loader.
   */
  public void stopLoader() {

    // Calling cancel on an already cancelled Timer has no effect, so this may run more than once.
    if (loaderTimer != null) {
      loaderTimer.cancel();
    }
  }
}
