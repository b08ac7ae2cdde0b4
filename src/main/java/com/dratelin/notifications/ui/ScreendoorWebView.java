package com.dratelin.notifications.ui;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;

public class ScreendoorWebView extends WebView {

  private static final String BRIDGE_JS_NAMESPACE = "mraid_native";
  private Bridge mBridge;
  private ScreendoorFragment mContainer;

  @SuppressLint("SetJavaScriptEnabled")
  public ScreendoorWebView(ScreendoorFragment containerFragment) {
    super(containerFragment.getActivity());
    WebView.setWebContentsDebuggingEnabled(
        (containerFragment.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    this.getSettings().setJavaScriptEnabled(true);
    this.setWebViewClient(new ScreendoorWebView$WebViewClient(this));
    this.setWebChromeClient(new ScreendoorWebView$WebChromeClient(this));
    this.mContainer = containerFragment;
    mBridge = new Bridge(this, containerFragment);
  }


  public void loadUrl(String url) {
    this.addJavascriptInterface(mBridge, BRIDGE_JS_NAMESPACE);
    super.loadUrl(url);
  }

}
