package com.dratelin.notifications.ui;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dratelin.ProximityLog;

class ScreendoorWebView$WebChromeClient extends WebChromeClient
{
    final ScreendoorWebView webView;
    
    public ScreendoorWebView$WebChromeClient(final ScreendoorWebView webView) {
        super();
        this.webView = webView;
    }
    
    public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        ProximityLog.logDebug(consoleMessage.message());
        return true;
    }
    
    public void onRequestFocus(final WebView webView) {
        ProximityLog.logDebug("onRequestFocus, loaded finished");
    }
}
