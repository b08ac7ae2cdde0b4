/*
 * A WebView for MRAID content that enables JavaScript and registers a Bridge under "mraid_native"
 * before each load. Its WebViewClient answers requests ending in mraid.js or underscore.js with
 * scripts bundled as classpath resources. When mraid.js is requested, it also injects a script tag
 * for underscore.js, and that request is intercepted in turn. Console output from the page goes to
 * ProximityLog, and remote debugging is on only when the host app is debuggable.
 */
package com.dratelin.notifications.ui;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dratelin.ProximityLog;

import java.io.InputStream;
import java.util.Locale;

public class ScreendoorWebView extends WebView {

  private static final String BRIDGE_JS_NAMESPACE = "mraid_native";
  private Bridge mBridge;
  private ScreendoorFragment mContainer;

  @SuppressLint("SetJavaScriptEnabled")
  public ScreendoorWebView(ScreendoorFragment containerFragment) {
    super(containerFragment.getActivity());
    // setWebContentsDebuggingEnabled is static, so this setting applies to every WebView in the
    // process, not only this one.
    WebView.setWebContentsDebuggingEnabled(
        (containerFragment.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    this.getSettings().setJavaScriptEnabled(true);
    this.setWebViewClient(new WebViewClient(this));
    this.setWebChromeClient(new WebChromeClient(this));
    this.mContainer = containerFragment;
    mBridge = new Bridge(this, containerFragment);
  }


  public void loadUrl(String url) {
    // An injected interface only becomes visible to the page on its next load, so registering it
    // just before super.loadUrl makes it available to the page being loaded. The javascript: URLs
    // sent by executeJavascript and injectJS also pass through this override.
    this.addJavascriptInterface(mBridge, BRIDGE_JS_NAMESPACE);
    super.loadUrl(url);
  }

  static class WebViewClient extends android.webkit.WebViewClient
  {
    private static final String CONTROLLER_FILE = "/controller.js";
    private static final String CONTROLLER_URL = "mraid.js";
    private static final String UNDERSCORE_FILE = "/underscore-1.7.0.js";
    private static final String UNDERSCORE_URL = "underscore.js";
    private InputStream mControllerInputStream;
    final ScreendoorWebView webView;
    private InputStream mUnderscoreInputStream;
    
    public WebViewClient(final ScreendoorWebView webView) {
        super();
        this.mControllerInputStream = WebViewClient.class.getResourceAsStream(WebViewClient.CONTROLLER_FILE);
        this.mUnderscoreInputStream = WebViewClient.class.getResourceAsStream(WebViewClient.UNDERSCORE_FILE);
        this.webView = webView;
    }
    
    public void executeJavascript(final String script) {
        // The script is wrapped in a function that receives window and document. The call is
        // posted to the main looper because a WebView must be used on the UI thread, so this
        // method can be called from any thread.
        final String url = "javascript:(function(window,document) {" + script + "})(window,document);";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebViewClient.this.webView.loadUrl(url);
            }
        });
    }
    
    public void injectJS(final WebView webView, final String scriptUrl) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Appends a script element to the head with src set to scriptUrl; a relative value
                // such as "underscore.js" resolves against the current page, and the resulting
                // request is caught by shouldInterceptRequest.
                webView.loadUrl("javascript:(function(window,document) {var script = document.createElement('script');document.getElementsByTagName('head')[0].appendChild(script);script.type = 'text/javascript';script.src= '" + scriptUrl + "';})(window,document);");
            }
        });
    }
    
    public void onPageFinished(final WebView webView, final String url) {
    }
    
    public void onPageStarted(final WebView webView, final String url, final Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        ProximityLog.logInfo("onPageStarted:" + url);
    }
    
    public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
        ProximityLog.logDebug(failingUrl + " mraid error: " + description);
    }
    
    public WebResourceResponse shouldInterceptRequest(final WebView webView, final String url) {
        ProximityLog.logInfo("shouldInterceptRequest " + url);
        WebResourceResponse webResourceResponse;
        if (url.toLowerCase(Locale.US).endsWith(WebViewClient.CONTROLLER_URL)) {
            this.injectJS(webView, WebViewClient.UNDERSCORE_URL);
            // A fresh stream is opened for each interception because a WebResourceResponse
            // consumes its stream, so one stream cannot answer two requests.
            this.mControllerInputStream = WebViewClient.class.getResourceAsStream(WebViewClient.CONTROLLER_FILE);
            webResourceResponse = new WebResourceResponse("text/javascript", "UTF8", this.mControllerInputStream);
        }
        else if (url.toLowerCase(Locale.US).endsWith(WebViewClient.UNDERSCORE_URL)) {
            this.mUnderscoreInputStream = WebViewClient.class.getResourceAsStream(WebViewClient.UNDERSCORE_FILE);
            webResourceResponse = new WebResourceResponse("text/javascript", "UTF8", this.mUnderscoreInputStream);
        }
        else {
            webResourceResponse = null;
        }
        return webResourceResponse;
    }
    
    public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        ProximityLog.logInfo("shouldOverrideUrlLoading " + url);
        if (url.toLowerCase(Locale.US).endsWith(WebViewClient.CONTROLLER_URL)) {}
        // Always returning false lets the WebView load every navigation itself instead of handing
        // it to another app.
        return false;
    }
  }

  static class WebChromeClient extends android.webkit.WebChromeClient
  {
    final ScreendoorWebView webView;
    
    public WebChromeClient(final ScreendoorWebView webView) {
        super();
        this.webView = webView;
    }
    
    public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        ProximityLog.logDebug(consoleMessage.message());
        // Returning true marks the message as handled, so the WebView does not log it again.
        return true;
    }
    
    public void onRequestFocus(final WebView webView) {
        ProximityLog.logDebug("onRequestFocus, loaded finished");
    }
  }
}
