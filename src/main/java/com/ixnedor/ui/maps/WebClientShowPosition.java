/*
 * Scrolls the map page to a given point once it has loaded. The constructor scales the point by
 * the zoom level. onPageFinished sets the WebView's initial scale for that zoom, then calls the
 * page's scrollToPoint script with the scaled coordinates.
 */
package com.ixnedor.ui.maps;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebClientShowPosition extends WebViewClient {

	private int x;
	private int y;
	
	private int zoom;
	
	public WebClientShowPosition(int x, int y, int zoom) {
		// Coordinates are stored pre-multiplied, so x 120 at zoom 2 becomes 240, and zoom 0 always
		// yields the point 0,0.
		this.x = x * zoom;
		this.y = y * zoom;
		this.zoom = zoom;
		
	}

	@Override
	public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view,url);

        switch (zoom) {
			case 0:
				// At zoom 0 the scale comes from the display height, so an 800-pixel screen gives
				// 800 / 50 = 16 percent.
				WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
		        Display display = wm.getDefaultDisplay();
		        int heightDisplay =  display.getHeight();
		        int initialScale = heightDisplay / 50;
				view.setInitialScale(initialScale);
				break;
			case 2:
				view.setInitialScale(150);
				break;
			case 3:
				view.setInitialScale(200);
				break;

			// Any zoom not handled above, including 1, uses 100 percent.
			default:
				view.setInitialScale(100);
				break;
		}

        Log.d("SCROLL", "Current scale: " + view.getScale());
        Log.d("SCROLL", "Scroll to x: " + x + ", y:" + y);

		view.loadUrl("javascript:scrollToPoint("+ x +", "+ y +")");
	}
}
