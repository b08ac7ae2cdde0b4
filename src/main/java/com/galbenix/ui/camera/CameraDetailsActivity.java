/*
 * Shows one web camera, passed in the starting intent under "camera", and keeps refreshing its
 * picture while the screen is visible. onCreate builds the layout, reads the camera, shows its
 * name and creates a main-thread Handler. onStart starts a daemon timer whose every tick, unless a
 * download is in flight, posts a new DownloadImageTask to the main thread. That task fetches the
 * image by camera id in the background and puts it in the image view. The isLoadingImage flag is
 * shared by the timer thread, the background work and the UI thread as the gate between downloads,
 * and onStop cancels the timer.
 */
package com.galbenix.ui.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.WebCamera;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.webservice.WebServiceStub;

import java.util.Timer;
import java.util.TimerTask;

public class CameraDetailsActivity extends DefaultGeneralActivity
{
  Handler               handler;
  private WebCamera     camera;
  private Timer         updateTimer;
  /**
   * Set true when a download starts in the background and false once its bitmap is shown, so timer
   * ticks in between post nothing.
   */
  private boolean       isLoadingImage;
  /**
   * Milliseconds: a 0 delay and a 100 period mean the first tick fires at once and then every 100
   * ms, though ticks during a download are skipped.
   */
  private int           updateDelay  = 0;
  private int           updatePeriod = 100;

  @Override
  protected void onCreate (Bundle icicle)
  {
    super.onCreate(icicle);

    initContent();
    // fillContent reads camera, so the extra must be loaded first; the screen expects its intent
    // to carry a camera under "camera".
    loadExtras();
    fillContent();

    // onCreate always runs before onStart, so the handler exists before the first tick posts to
    // it; built on the main thread, it runs posted work there.
    handler = new Handler();
  }

  @Override
  protected void onStart ()
  {
    startUpdateTimer();
    
    super.onStart();
  }

  @Override
  protected void onStop ()
  {
    stopUpdateTimer();
    
    super.onStop();
  }
  
  private void loadExtras ()
  {
    Intent intent = getIntent();

    if (intent != null)
    {
      Bundle bundle = getIntent().getExtras();

      if (bundle != null && !bundle.isEmpty() && bundle.containsKey("camera"))
      {
        camera = bundle.getParcelable("camera");
      }
    }
  }

  private void initContent ()
  {
    setContentResource(R.layout.camera_details);
    getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

    // Title setup.
    setDefaultHeader("", true, true);
    setTitle("Camera");
    setBackButton(HEADER_LEFT_BUTTON);
    setHomeButton(HEADER_RIGHT_BUTTON);
    
    // Camera panel.
    View cameraPanel = findViewById(R.id.camera_details_panel);
    cameraPanel.setBackgroundDrawable(DrawableSelector.getWebCameraBackground(this));

    // Camera name.
    View cameraTitle = findViewById (R.id.camera_details_name);
    cameraTitle.setBackgroundDrawable (DrawableSelector.getWebCameraTitle(this));
    
    // Camera image.
    ImageView cameraImage = (ImageView)findViewById(R.id.camera_details_image);
    // Placeholder shown until the first download completes.
    cameraImage.setImageDrawable (DrawableSelector.getWebCameraNoImage(this));
  }

  private void fillContent ()
  {
    getCameraNameView().setText(camera.getName());
  }

  private TextView getCameraNameView ()
  {
    return (TextView)findViewById (R.id.camera_details_name);
  }

  private ImageView getCameraImageView ()
  {
    return (ImageView)findViewById (R.id.camera_details_image);
  }

  private void startUpdateTimer()
  {
    // Cancelling any earlier timer first keeps a single schedule running even if start is called
    // twice.
    stopUpdateTimer();
    // The true argument makes the timer thread a daemon.
    updateTimer = new Timer (true);
    updateTimer.scheduleAtFixedRate(new TimerTask ()
    {
      @Override
      public void run()
      {
        if (!isLoadingImage)
          handler.post (new Runnable ()
          {
            public void run ()
            {
              // A fresh task is needed each time because an AsyncTask instance can run only once,
              // and execute has to be called on the main thread, which is why it goes through the
              // handler.
              new DownloadImageTask ().execute ();
            }
          });
      }
    }, updateDelay, updatePeriod);
  }
  
  private void stopUpdateTimer()
  {
    if (updateTimer != null)
    {
      updateTimer.cancel();
      // Clearing the reference makes repeated stops harmless; a task already posted or running
      // still finishes.
      updateTimer = null;
    }
  }
 
  private class DownloadImageTask extends AsyncTask<Void, Void, Bitmap>
  {
    @Override
    protected Bitmap doInBackground (Void... arg0)
    {
      Bitmap image = null;
      isLoadingImage = true;
      Log.e("DownloadImageTask", "Loading image from web camera...");
      image = WebServiceStub.getInstance(getApplicationContext()).getCameraImage(camera.getId());
      return image;
    } // done doInBackground

    @Override
    protected void onPostExecute (Bitmap result)
    {
      Log.e("DownloadImageTask", "Updating UI...");
      // Replaces the placeholder or the previous frame with the newest image.
      getCameraImageView().setImageBitmap (result);
      isLoadingImage = false;
    } // done onPostExecute
  } // done class DownloadImageTask  
}
