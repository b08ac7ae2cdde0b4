package com.galbenix.ui.maps;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The Class WebClientShowPosition.
 */
public class WebClientShowPosition extends WebViewClient {

  /** The x. */
  private int x;
  
  /** The y. */
  private int y;
  
  /** The zoom. */
  private int zoom;

  /**
   * Instantiates a new web client show position.
   *
   * @param x the x
   * @param y the y
   * @param zoom the zoom
   */
  public WebClientShowPosition(final int x, final int y, final int zoom) {

    // Coordinates are stored multiplied by zoom, except when x, y and zoom are all -1.
    // For example, x 120 at zoom 2 is stored as 240,
    // and that value is passed to scrollToPoint.
    final boolean restore = x == -1 && y == -1 && zoom == -1;
    this.x = restore ? x : x * zoom;
    this.y = restore ? y : y * zoom;
    this.zoom = zoom;
  }

  /* (non-Javadoc)
   * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
   */
  @Override
  public void onPageFinished(final WebView view, final String url) {

    super.onPageFinished(view, url);

    if (x == -1 && y == -1 && zoom == -1) {
      Log.d("SCROLL", "Current scale: " + view.getScale());
      Log.d("SCROLL", "Scroll to x: " + WebMapActivity.SCROLL_X + ", y:"
          + WebMapActivity.SCROLL_Y);
      view.loadUrl("javascript:scrollToPoint(" + WebMapActivity.SCROLL_X
          + ", " + WebMapActivity.SCROLL_Y + ")");
    } else {
      // setInitialScale takes a percentage. Zoom 0 uses display height / 50, so an 800 px display
      // gives 16. Zoom 2 gives 150, zoom 3 gives 200, and any other value gives 100.
      switch (zoom) {
      case 0:
        WindowManager wm = (WindowManager) view.getContext()
            .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        @SuppressWarnings("deprecation") int heightDisplay = display.getHeight();
        view.setInitialScale(heightDisplay / 50);
        break;
      case 2:
        view.setInitialScale(150);
        break;
      case 3:
        view.setInitialScale(200);
        break;
      default:
        view.setInitialScale(100);
        break;
      }
      Log.d("SCROLL", "Current scale: " + view.getScale());
      Log.d("SCROLL", "Scroll to x: " + x + ", y:" + y);
      view.loadUrl("javascript:scrollToPoint(" + x + ", " + y + ")");
    }
  }
}
