package com.dratelin.notifications.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratelin.ProximityLog;

import java.io.InputStream;
import java.util.Locale;

class ScreendoorWebView$WebViewClient extends WebViewClient
{
    private static final String CONTROLLER_FILE = "/controller.js";
    private static final String CONTROLLER_URL = "mraid.js";
    private static final String UNDERSCORE_FILE = "/underscore-1.7.0.js";
    private static final String UNDERSCORE_URL = "underscore.js";
    private InputStream mControllerInputStream;
    final ScreendoorWebView webView;
    private InputStream mUnderscoreInputStream;
    
    public ScreendoorWebView$WebViewClient(final ScreendoorWebView webView) {
        super();
        this.mControllerInputStream = ScreendoorWebView$WebViewClient.class.getResourceAsStream(ScreendoorWebView$WebViewClient.CONTROLLER_FILE);
        this.mUnderscoreInputStream = ScreendoorWebView$WebViewClient.class.getResourceAsStream(ScreendoorWebView$WebViewClient.UNDERSCORE_FILE);
        this.webView = webView;
    }
    
    public void executeJavascript(final String s) {
        final String string = "javascript:(function(window,document) {" + s + "})(window,document);";
        new Handler(Looper.getMainLooper()).post((Runnable)new Runnable() {
            @Override
            public void run() {
                ScreendoorWebView$WebViewClient.this.webView.loadUrl(string);
            }
        });
    }
    
    public void injectJS(final WebView webView, final String s) {
        new Handler(Looper.getMainLooper()).post((Runnable)new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:(function(window,document) {var script = document.createElement('script');document.getElementsByTagName('head')[0].appendChild(script);script.type = 'text/javascript';script.src= '" + s + "';})(window,document);");
            }
        });
    }
    
    public void onPageFinished(final WebView webView, final String s) {
    }
    
    public void onPageStarted(final WebView webView, final String s, final Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        ProximityLog.logInfo("onPageStarted:" + s);
    }
    
    public void onReceivedError(final WebView webView, final int n, final String s, final String s2) {
        ProximityLog.logDebug(s2 + " mraid error: " + s);
    }
    
    public WebResourceResponse shouldInterceptRequest(final WebView webView, final String s) {
        ProximityLog.logInfo("shouldInterceptRequest " + s);
        WebResourceResponse webResourceResponse;
        if (s.toLowerCase(Locale.US).endsWith(ScreendoorWebView$WebViewClient.CONTROLLER_URL)) {
            this.injectJS(webView, ScreendoorWebView$WebViewClient.UNDERSCORE_URL);
            this.mControllerInputStream = ScreendoorWebView$WebViewClient.class.getResourceAsStream(ScreendoorWebView$WebViewClient.CONTROLLER_FILE);
            webResourceResponse = new WebResourceResponse("text/javascript", "UTF8", this.mControllerInputStream);
        }
        else if (s.toLowerCase(Locale.US).endsWith(ScreendoorWebView$WebViewClient.UNDERSCORE_URL)) {
            this.mUnderscoreInputStream = ScreendoorWebView$WebViewClient.class.getResourceAsStream(ScreendoorWebView$WebViewClient.UNDERSCORE_FILE);
            webResourceResponse = new WebResourceResponse("text/javascript", "UTF8", this.mUnderscoreInputStream);
        }
        else {
            webResourceResponse = null;
        }
        return webResourceResponse;
    }
    
    public boolean shouldOverrideUrlLoading(final WebView webView, final String s) {
        ProximityLog.logInfo("shouldOverrideUrlLoading " + s);
        if (s.toLowerCase(Locale.US).endsWith(ScreendoorWebView$WebViewClient.CONTROLLER_URL)) {}
        return false;
    }
}
