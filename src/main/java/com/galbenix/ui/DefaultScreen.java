/*
 * Builds the shared page header (title, back, home, search and settings buttons) on top of a
 * DynamicPageActivity and wires each button's click behavior. setDefaultHeader is the entry point:
 * it stores the activity, finds the header container in the given layout, applies the header
 * background and title, then calls one private or protected setter per enabled button. Every
 * setter and click handler reads mActivity, so the activity must be set, by the constructor or by
 * setDefaultHeader, before any header is built.
 */
package com.galbenix.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.ui.frame.history.HistoryFramePage;
import com.galbenix.utils.ScalingUtils;

import java.util.List;

public abstract class DefaultScreen {

	/**
	 * These five ids name views in the header layout; setDefaultHeader puts the back button in the
	 * left slot and home in the right slot, while search and settings use their own ids.
	 */
	public static final int SETTINGS_BUTTON = R.id.settings;
	public static final int SEARCH_BUTTON = R.id.search;
	public static final int BACK_BUTTON = R.id.back;
	public static final int HEADER_LEFT_BUTTON = R.id.default_header_left_button;
	public static final int HEADER_RIGHT_BUTTON = R.id.default_header_right_button;

	/**
	 * Source of resources, drawables, system services and intents for every button;
	 * setDefaultHeader replaces it with the activity it is given.
	 */
	private DynamicPageActivity mActivity;

	private boolean mIsResumeEnabled = false;

	public DefaultScreen() {

	}

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            instance of the dynamic page java class.
	 */
	public DefaultScreen(DynamicPageActivity activity) {

		// A null activity is rejected at construction with an IllegalStateException naming the
		// concrete subclass.
		if (activity != null)
			mActivity = activity;
		else
			throw (new IllegalStateException(this.getClass().getSimpleName() + " class must call the DefaultScreen("
					+ DynamicPageActivity.class.getSimpleName() + ") construstor with " + DynamicPageActivity.class.getSimpleName() + " instance."));

		// Passes null to the activity as its static screen and turns resume off, so a new screen
		// starts detached from the activity's lifecycle hooks.
		addStaticScreenToActivityLifeCycle(null, false);

	}

	protected void setTitle(ViewGroup rootPage, CharSequence text) {
		TextView tView = (TextView) rootPage.findViewById(R.id.default_header_text);

		// A null title leaves the text view untouched; setDefaultHeader turns null into an empty
		// string, so through that path the title view is always made visible.
		if (text != null) {
			tView.setTextAppearance(mActivity, R.style.HeaderTextView);
			tView.setText(text);
			tView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets back button
	 * 
	 * @param rootPage
	 * @param id
	 */
	private void setBackButton(ViewGroup rootPage, int id) {
		Button backButton = (Button) rootPage.findViewById(id);

		if (backButton != null) {

			Drawable d = DrawableSelector.getButtonBack(mActivity);
			backButton.setBackgroundDrawable(d);

			// Size comes from the drawable's intrinsic size times the button scale, e.g. a 40 px
			// wide image at scale 1.5 gives a 60 px wide button.
			backButton.setWidth((int) (d.getIntrinsicWidth() * ScalingUtils.getButtonScale()));
			backButton.setHeight((int) (d.getIntrinsicHeight() * ScalingUtils.getButtonScale()));

			backButton.setVisibility(View.VISIBLE);

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Hides the soft keyboard first so the back navigation does not leave it open
					// over the previous page.
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

					// The back press follows a second later without holding the UI thread meanwhile.
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Only a key-down event for BACK is sent to the activity.
							mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
						}
					}, 1000);
				}
			});
		}
	}

	/**
	 * 
	 * Set static screen to activity life cycle events
	 * 
	 * @param screen
	 * @param enableResume
	 *            if use this type of screen in activity life cycle tick true if
	 *            not tick false
	 */
	public final void addStaticScreenToActivityLifeCycle(DefaultScreen screen, boolean enableResume) {
		// With no activity, as after the no-argument constructor, neither the reference nor the
		// resume flag is changed.
		if (mActivity != null) {
			mActivity.setStaticScreenReference(screen);
			mIsResumeEnabled = enableResume;
		}
	}

	/**
	 * Set default header
	 * 
	 * @param title
	 *            Header title.
	 * @param enableHomeButton
	 *            Navigation to home screen.
	 * @param enableBackButton
	 *            Back navigation.
	 */
	public void setDefaultHeader(DynamicPageActivity pageActivity, View pageLayout, String title, boolean enableHomeButton, boolean enableBackButton, boolean enableSearchButton, boolean enableSettingsButton) {

		mActivity = pageActivity;

		if (pageLayout != null) {
			ViewGroup rootPage = (ViewGroup) pageLayout.findViewById(R.id.default_header_layout);
			if (rootPage != null) {

				// ViewGroup.findViewById matches the group's own id first, so this returns
				// rootPage itself and the header background is set on the container.
				View header = rootPage.findViewById(R.id.default_header_layout);

				rootPage.setVisibility(View.VISIBLE);

				Drawable d = DrawableSelector.getHeader(mActivity);
				header.setBackgroundDrawable(d);

				setTitle(rootPage, (title == null) ? "" : title);

				// Each flag only shows its button; buttons whose flag is false keep whatever
				// visibility the layout gives them.
				if (enableBackButton)
					setBackButton(rootPage, HEADER_LEFT_BUTTON);

				if (enableSearchButton)
					setSearchButton(rootPage, SEARCH_BUTTON);

				if (enableHomeButton)
					setHomeButton(rootPage, HEADER_RIGHT_BUTTON);

				if (enableSettingsButton)
					setSettingsButton(rootPage, SETTINGS_BUTTON);
			}
		}
	}

	/**
	 * Settings button on right
	 * 
	 * @param rootPage
	 * @param id
	 */
	private void setSettingsButton(ViewGroup rootPage, int id) {

		Button settingsButton = (Button) rootPage.findViewById(id);
		Drawable d = DrawableSelector.getButtonSettings(mActivity);
		settingsButton.setBackgroundDrawable(d);
		// Unlike the back and home buttons, settings uses the drawable's unscaled intrinsic size.
		settingsButton.setWidth(d.getIntrinsicWidth());
		settingsButton.setHeight(d.getIntrinsicHeight());
		settingsButton.setVisibility(View.VISIBLE);

		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent myIntent = new Intent(mActivity, SettingsActivity.class);
				// CLEAR_TOP removes activities above an existing SettingsActivity in the task
				// instead of stacking another one on top.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mActivity.startActivity(myIntent);
				mActivity.overridePendingTransition(R.anim.scroll_down, R.anim.fade_out);
			}
		});
	}

	/**
	 * Home button on right.
	 * 
	 * @param rootPage
	 * @param id
	 */
	protected void setHomeButton(ViewGroup rootPage, int id) {
		Button homeButton = (Button) rootPage.findViewById(id);
		Drawable d = DrawableSelector.getButtonHome(mActivity);
		homeButton.setBackgroundDrawable(d);
		homeButton.setWidth((int) (d.getIntrinsicWidth() * ScalingUtils.getButtonScale()));
		homeButton.setHeight((int) (d.getIntrinsicHeight() * ScalingUtils.getButtonScale()));
		homeButton.setVisibility(View.VISIBLE);

		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Clear all query results
				List<DynamicPage> _listPages = mActivity.getTC2Application().getAllResultPages();
				if (_listPages != null)
					_listPages.clear();

				HistoryFramePage.getInstance().clear();

				Intent myIntent = new Intent(mActivity, LobbyPageActivity.class);
				// REORDER_TO_FRONT brings an existing lobby activity forward rather than creating
				// a second one.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mActivity.startActivity(myIntent);

			}
		});
	}

	/**
	 * Search button on right
	 * 
	 * @param rootPage
	 * @param id
	 */
	protected void setSearchButton(ViewGroup rootPage, int id) {
		Button searchButton = (Button) rootPage.findViewById(id);
		Drawable d = DrawableSelector.getButtonSearch(mActivity);
		searchButton.setBackgroundDrawable(d);
		searchButton.setWidth(d.getIntrinsicWidth());
		searchButton.setHeight(d.getIntrinsicHeight());
		searchButton.setVisibility(View.VISIBLE);

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});
	}

}
