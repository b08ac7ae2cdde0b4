/*
 * Shows a ScreendoorWebView inside a full-screen dialog with no title bar. Device size is read
 * when the fragment attaches, the web view is built in onCreateDialog, and the URL from the
 * arguments is loaded on every resume. Calling either show overload marks the fragment
 * interstitial; otherwise isEmbedded reports true.
 */
package com.dratelin.notifications.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class ScreendoorFragment extends DialogFragment {

  private ScreendoorWebView mWebView;
  /**
   * Filled in onAttach from the default display's size in pixels, so it reflects the orientation
   * at attach time.
   */
  private int mDeviceHeight;
  private int mDeviceWidth;

  private boolean isInterstitial;

  public ScreendoorFragment() {
  }


  public static ScreendoorFragment newInstance() {
    return new ScreendoorFragment();
  }


  /**
   * With null args no arguments are set, and onResume then loads nothing.
   */
  public static ScreendoorFragment newInstance(Bundle args) {
    ScreendoorFragment fragment = new ScreendoorFragment();

    if (args != null) {
      fragment.setArguments(args);
    }

    return fragment;
  }

  public boolean isInterstitial() {
    return isInterstitial;
  }

  public boolean isEmbedded() {
    return !isInterstitial();
  }

  public int getHeigth() {
    return 0;
  }

  public int getWidth() {
    return 0;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    mDeviceHeight = size.y;
    mDeviceWidth = size.x;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // mWebView is assigned only here, and onResume dereferences it whenever arguments exist.
    mWebView = new ScreendoorWebView(ScreendoorFragment.this);
    LinearLayout linearLayout = new LinearLayout(getActivity());
    linearLayout.setLayoutParams(
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
    linearLayout.addView(mWebView);

    Dialog dialog = new Dialog(getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // FLAG_FULLSCREEN hides the status bar, and setLayout runs after setContentView to stretch the
    // dialog window to the whole screen instead of wrapping its content.
    dialog.getWindow()
        .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    dialog.setContentView(linearLayout);
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    return dialog;
  }

  @Override
  public void onResume() {
    super.onResume();
    // This runs on every resume, so returning to the fragment reloads the URL from the start.
    Bundle args = getArguments();
    if (args != null) {
      String url = args.getString("com.dratelin.notifications.mraid.url");
      mWebView.loadUrl(url);
    }
  }

  @Override
  public int show(FragmentTransaction transaction, String tag) {
    // isInterstitial becomes true only through these overloads, so a fragment added by any other
    // path stays embedded.
    isInterstitial = true;
    return super.show(transaction, tag);
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    isInterstitial = true;
    super.show(manager, tag);
  }
}
