/*
 * Runs a blink animation on the map page each time a page finishes loading, then reloads the map
 * at the same scroll position. A timer calls the page's blinkLayer() script ten times, 700 ms
 * apart, and each tick is posted to the WebView's thread. On the last tick it saves the visible
 * scroll offset into MapScreen2's static fields and installs a plain WebViewClient. It then
 * reloads the HTML from MapScreen2.createHtml and enables the home button again. The running flag,
 * read through isBlinkRunning, is true for the whole blink cycle.
 */
package com.ixnedor.ui.maps;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fashionoutletsofniagarafalls.R;

import java.util.Timer;
import java.util.TimerTask;

public class WebClientBlinkLayer extends WebViewClient {

	private Activity context;
	private boolean running;
	
	public WebClientBlinkLayer(Activity context) {
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
	 */
	@Override
	public void onPageFinished(final WebView view, String url) {
		

		if (view != null) {
			
			running = true;
			
			// The home button stays disabled while the blink runs and is enabled again after the
			// reload.
			this.context.findViewById(R.id.home_btn).setEnabled(false);
			
			super.onPageFinished(view, url);

			// Timer ticks run on a background thread, so each tick posts its WebView work to the
			// view's thread.
			final Timer timer = new Timer();

			TimerTask timerTask = new TimerTask() {

				// Ten ticks at 0, 700 … 6300 ms give ten blinkLayer() calls before the reload.
				private int counter = 10;
				
				@Override
				public void run() {
					view.post(new Runnable() {

						@Override
						public void run() {

					Log.d("BLINK", "Change visibility " + counter);
					
					view.loadUrl("javascript:blinkLayer()");


					counter--;
					
					if (counter == 0) {
						
						timer.cancel();
						
						Log.d("BLINK", "Stop blinking");
						
						// Dividing the visible rect by the scale gives page coordinates; a left
						// edge of 300 at scale 1.5 stores SCROLL_X 200.
						Rect rectangleVisible = new Rect(); 
				        float scale = view.getScale(); 
				        
				        view.getLocalVisibleRect(rectangleVisible);
				        
				        MapScreen2.SCROLL_X = (int) (rectangleVisible.left / scale);
				        MapScreen2.SCROLL_Y = (int) (rectangleVisible.top / scale);
				        
				        String html = MapScreen2.createHtml();
				        
				        view.clearCache(true);
						// Swapping in a plain client stops the reload below from calling this
						// onPageFinished and starting another blink cycle.
						view.setWebViewClient(new WebViewClient());
						running = false;
						
						Log.d("WebClientBlinkLayer: blink html", html + "");
						
						view.loadDataWithBaseURL(MapScreen2.BASE_URL, html, "text/html", "UTF-8", null);
						
						WebClientBlinkLayer.this.context.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {

								if (WebClientBlinkLayer.this.context != null) {
									WebClientBlinkLayer.this.context.findViewById(R.id.home_btn).setEnabled(true);
								}
								
							}
						});
					}
						}
					});
				}
			};
			// Starts at once and repeats every 700 ms until the tenth tick cancels the timer.
			timer.schedule(timerTask, 0, 700);
		}
	}
	
	public boolean isBlinkRunning() {
		return running;
	}

}
