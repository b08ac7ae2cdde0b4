/*
 * Answers MRAID calls that the ad's script makes through the web view's JavaScript interface. It
 * reports the version, the state, whether the ad is viewable and the placement type, and it acts
 * on expand, close, open and resize requests. The state field is shared between these calls. Work
 * that touches the views or the dialog is posted to the main thread.
 */
package com.dratelin.notifications.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.dratelin.ProximityLog;

/**
 * The native side of the MRAID container that the ad's script reaches as "mraid_native": it
 * answers the container's state and carries out the ad's requests on the dialog and its web view.
 */
public class Bridge implements MRAIDContainer {

    private final ScreendoorWebView mWebView;
    private final ScreendoorFragment mContainer;
    /**
     * Interface methods run on the web view's JavaScript thread, so any view work is handed to the
     * main looper through this handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile, so a state written on the JavaScript thread is visible to the next reader on any
     * thread.
     */
    private volatile String mState = "default";

    public Bridge(ScreendoorWebView webView, ScreendoorFragment container) {
        this.mWebView = webView;
        this.mContainer = container;
    }

    @Override
    @JavascriptInterface
    public String getVersion() {
        return "2.0";
    }

    @Override
    @JavascriptInterface
    public void expand(final String url) {
        // The state changes at once, even when no URL is given or before the posted load runs.
        mState = "expanded";
        if (url != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(url);
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public String getState() {
        return mState;
    }

    @Override
    @JavascriptInterface
    public boolean isViewable() {
        // The ad counts as viewable only while its fragment is resumed.
        return mContainer.isResumed();
    }

    @Override
    @JavascriptInterface
    public MRAIDContainer.PlacementType getPlacementType() {
        return mContainer.isInterstitial() ? MRAIDContainer.PlacementType.INTERSTITIAL : MRAIDContainer.PlacementType.INLINE;
    }

    @Override
    @JavascriptInterface
    public void close() {
        // The state reads "hidden" as soon as close returns, before the dialog is dismissed.
        mState = "hidden";
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Allowing state loss lets the dialog close even after its host has saved its
                // state.
                mContainer.dismissAllowingStateLoss();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the activity start from the web view's context even when that context is
        // not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mWebView.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can open the URL, the request is only logged and the ad stays open.
            ProximityLog.logWarning("Activity not found for " + url);
        }
    }

    @Override
    @JavascriptInterface
    public void resize(final int width, final int height) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The changed params are set back on the view, so the new size takes effect.
                ViewGroup.LayoutParams params = mWebView.getLayoutParams();
                params.width = width;
                params.height = height;
                mWebView.setLayoutParams(params);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void fireEvent(String event) {
        ProximityLog.logDebug("mraid event: " + event);
    }
}
