/*
 * After a page loads, calls the page's blinkLayer() script ten times, 700 ms apart, then reloads
 * the map without blinking at the position the user was viewing. The running flag and the disabled
 * home button mark the blinking period for isBlinkRunning callers and for the user.
 */
package com.galbenix.ui.maps;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galbenix.R;

import java.util.Timer;
import java.util.TimerTask;

/** Simple webViewClient for blinking layers. */
public class WebClientBlinkLayer extends WebViewClient {

  /** The context. */
  private Activity context;

  /** The status of blinking. */
  private boolean running;
  
  /*
   * (non-Javadoc)
   * 
   * @see
   * android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
   * java.lang.String)
   */
  @Override
  public void onPageFinished(final WebView view, final String url) {

    if (view != null) {
      running = true;
      
      context = (Activity) view.getContext();
      context.findViewById(R.id.home_btn).setEnabled(false);

      super.onPageFinished(view, url);
      // The first tick runs at once, so the tenth call lands about 6.3 s (9 × 700 ms) after the
      // page finished.
      final Timer timer = new Timer();
      final TimerTask timerTask = new TimerTask() {
        private int counter = 10;

        @Override
        public void run() {
          view.post(new Runnable() {
            public void run() {
              // Runnables posted before cancel took effect may still run; the zero check makes
              // them do nothing.
              if (counter == 0) {
                return;
              }
          Log.d("BLINK", "Change visibility " + counter);
          view.loadUrl("javascript:blinkLayer()");
          counter--;
          if (counter == 0) {
            timer.cancel();

            Log.d("BLINK", "Stop blinking");
            Rect rectangleVisible = new Rect();
            float scale = view.getScale();
            view.getLocalVisibleRect(rectangleVisible);

            // The visible rect is in screen pixels, and dividing by scale gives page coordinates;
            // for example, left 600 at scale 2 stores 300.
            MapScreen2.SCROLL_X = (int) (rectangleVisible.left / scale);
            MapScreen2.SCROLL_Y = (int) (rectangleVisible.top / scale);
            String html = MapScreen2.createHtml();
            view.clearCache(true);
            // Swapping in a plain WebViewClient keeps the reload below from starting another round
            // of blinking.
            view.setWebViewClient(new WebViewClient());
            
            running = false;
            
            Log.d("WebClientBlinkLayer: blink html", "" + html);
            view.loadDataWithBaseURL(MapScreen2.BASE_URL, html, "text/html", "UTF-8", null);
            context.runOnUiThread(new Runnable() {
              public void run() {
                if (context != null) {
                  context.findViewById(R.id.home_btn).setEnabled(true);  
                }
              }
            });
          }
            }
          });
        }
      };
      timer.schedule(timerTask, 0, 700);
    }
  }
  
  public boolean isBlinkRunning()  {
    return running;
  }
}
