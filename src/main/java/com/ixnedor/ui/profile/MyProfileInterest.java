/*
 * Builds the interest-picker panel of six image toggles and keeps the chosen interests as one
 * comma-terminated string in the PROFILE_DATA preferences. The constructor inflates the layout,
 * sizes each toggle from the screen width, restores each toggle's Boolean tag and selected state
 * from the saved string, and then registers this object as their click listener. Each click flips
 * one toggle and adds or removes its label in strInterests. It then tells the owning
 * ProfileSettingsActivity through updateSkipButton whether any toggle is on, and commits the
 * string back to preferences. The tag on each ImageView is the toggle state that onClick reads.
 */
package com.ixnedor.ui.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.TC2Application;

public class MyProfileInterest implements View.OnClickListener {

	/**
	 * Preference key under which the interest string is stored.
	 */
	public static final String PROFILE_INTERESTS = "PROFILE_INTERESTS";

	public SharedPreferences pref;
	public SharedPreferences.Editor editor;
	public static final String PREF_NAME = "PROFILE_DATA";

	private Context mContext;
	private View mView;
	private ImageView ivSales, ivDining, ivFamily, ivFashion, ivHealth,
			ivSweetStakes;
	/**
	 * Working copy of the saved interests, e.g. "DINING,FAMILY ACTIVITIES,"; it is loaded in
	 * updateGUI and rewritten on every click.
	 */
	public String strInterests;
	/**
	 * Owner that isInterestSelected notifies whenever the selection changes.
	 */
	private ProfileSettingsActivity profileSA;

	/**
	 * Everything is built eagerly here, so getView can be called right after construction.
	 */
	public MyProfileInterest(Context mContext, ProfileSettingsActivity psa) {
		this.mContext = mContext;
		profileSA = psa;
		initGUI();
	}

	private void initGUI() {

		pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		editor = pref.edit();

		// The layout is inflated with no parent, so the caller must attach the view returned by
		// getView.
		LayoutInflater inflater = (LayoutInflater) TC2Application.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.profile_interests, null);

		ivSales = (ImageView) mView.findViewById(R.id.ivProfSales);
		ivDining = (ImageView) mView.findViewById(R.id.ivProfDining);
		ivFamily = (ImageView) mView.findViewById(R.id.ivProfFamily);
		ivFashion = (ImageView) mView.findViewById(R.id.ivProfFashion);
		ivHealth = (ImageView) mView.findViewById(R.id.ivProfHealth);
		ivSweetStakes = (ImageView) mView.findViewById(R.id.ivProfSweetStakes);

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int widthDisplay = display.getWidth();
		// Integer division: a 720-pixel-wide display gives 720/2/160 = 2 (2.25 truncated), so each
		// toggle is 2*127+15 = 269 pixels tall. Any display narrower than 320 pixels gives factor
		// 0 and a height of 15.
		int factor = widthDisplay / 2 / 160;

		// Really height: factor * 127.
		int reallyHeight = factor * 127;

		// One params object is shared by all six toggles: full width, the computed height and
		// weight 1.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, reallyHeight + 15, 1f);
		ivSales.setLayoutParams(params);
		ivDining.setLayoutParams(params);
		ivFamily.setLayoutParams(params);
		ivFashion.setLayoutParams(params);
		ivHealth.setLayoutParams(params);
		ivSweetStakes.setLayoutParams(params);

		// Must run before the listeners are registered, because onClick casts each view's tag to
		// Boolean and only updateGUI sets those tags.
		updateGUI();

		ivSales.setOnClickListener(this);
		ivDining.setOnClickListener(this);
		ivFamily.setOnClickListener(this);
		ivFashion.setOnClickListener(this);
		ivHealth.setOnClickListener(this);
		ivSweetStakes.setOnClickListener(this);
	}

	private void updateGUI() {

		// A missing key yields an empty string, which leaves every toggle unselected.
		strInterests = pref.getString(PROFILE_INTERESTS, "");

		// Matching is by substring on the label without its trailing comma. A matched toggle gets
		// its highlighted background, while an unmatched one keeps the background the layout gave
		// it.
		if (strInterests.contains("SALES & EVENTS")) {
			ivSales.setTag(true);
			ivSales.setSelected(true);
			ivSales.setBackgroundResource(R.drawable.profile_sales_cat_selected);
		}
		else {
			ivSales.setTag(false);
			ivSales.setSelected(false);
		}
		if (strInterests.contains("DINING")) {
			ivDining.setTag(true);
			ivDining.setSelected(true);
			ivDining.setBackgroundResource(R.drawable.profile_dining_cat_selected);
		}
		else {
			ivDining.setTag(false);
			ivDining.setSelected(false);
		}
		if (strInterests.contains("FAMILY ACTIVITIES")) {
			ivFamily.setTag(true);
			ivFamily.setSelected(true);
			ivFamily.setBackgroundResource(R.drawable.profile_family_cat_selected);
		}
		else {
			ivFamily.setTag(false);
			ivFamily.setSelected(false);
		}
		if (strInterests.contains("FASHION & TRENDS")) {
			ivFashion.setTag(true);
			ivFashion.setSelected(true);
			ivFashion.setBackgroundResource(R.drawable.profile_fashion_cat_selected);
		}
		else {
			ivFashion.setTag(false);
			ivFashion.setSelected(false);
		}
		if (strInterests.contains("HEALTH & FITNESS")) {
			ivHealth.setTag(true);
			ivHealth.setSelected(true);
			ivHealth.setBackgroundResource(R.drawable.profile_health_cat_selected);
		}
		else {
			ivHealth.setTag(false);
			ivHealth.setSelected(false);
		}
		if (strInterests.contains("SWEEPSTAKES & PROMOTIONS")) {
			ivSweetStakes.setTag(true);
			ivSweetStakes.setSelected(true);
			ivSweetStakes.setBackgroundResource(R.drawable.profile_sweepstakes_cat_selected);
		}
		else {
			ivSweetStakes.setTag(false);
			ivSweetStakes.setSelected(false);
		}
	}

	/**
	 * Returns the panel inflated in the constructor, the same instance on every call.
	 */
	public View getView() {
		return mView;
	}

	/**
	 * Example: with strInterests "DINING,", a click on the unselected sales toggle appends to give
	 * "DINING,SALES & EVENTS,", and a later click on the selected dining toggle removes "DINING,"
	 * to leave "SALES & EVENTS,". The contains check before appending keeps a label from being
	 * added twice.
	 */
	@Override
	public void onClick(View v) {
		boolean selected = false;
		switch (v.getId()) {
		case R.id.ivProfSales:
			selected = (Boolean) v.getTag();
			if (selected) {
				strInterests = strInterests.replace("SALES & EVENTS,", "");
				v.setTag(false);
				v.setSelected(false);
				v.setBackgroundResource(R.drawable.profile_sales_cat);
			}
			else {
				if (!strInterests.contains("SALES & EVENTS,"))
					strInterests += "SALES & EVENTS,";
				v.setTag(true);
				v.setSelected(true);
				v.setBackgroundResource(R.drawable.profile_sales_cat_selected);
			}
			isInterestSelected();
			break;
		case R.id.ivProfDining:
			selected = (Boolean) v.getTag();
			if (selected) {
				strInterests = strInterests.replace("DINING,", "");
				v.setTag(false);
				v.setSelected(false);
				v.setBackgroundResource(R.drawable.profile_dining_cat);
			}
			else {
				if (!strInterests.contains("DINING,"))
					strInterests += "DINING,";
				v.setTag(true);
				v.setSelected(true);
				v.setBackgroundResource(R.drawable.profile_dining_cat_selected);
			}
			isInterestSelected();
			break;
		case R.id.ivProfFamily:
			selected = (Boolean) v.getTag();
			if (selected) {
				strInterests = strInterests.replace("FAMILY ACTIVITIES,", "");
				v.setTag(false);
				v.setSelected(false);
				v.setBackgroundResource(R.drawable.profile_family_cat);
			}
			else {
				if (!strInterests.contains("FAMILY ACTIVITIES,"))
					strInterests += "FAMILY ACTIVITIES,";
				v.setTag(true);
				v.setSelected(true);
				v.setBackgroundResource(R.drawable.profile_family_cat_selected);
			}
			isInterestSelected();
			break;
		case R.id.ivProfFashion:
			selected = (Boolean) v.getTag();
			if (selected) {
				strInterests = strInterests.replace("FASHION & TRENDS,", "");
				v.setTag(false);
				v.setSelected(false);
				v.setBackgroundResource(R.drawable.profile_fashion_cat);
			}
			else {
				if (!strInterests.contains("FASHION & TRENDS,"))
					strInterests += "FASHION & TRENDS,";
				v.setTag(true);
				v.setSelected(true);
				v.setBackgroundResource(R.drawable.profile_fashion_cat_selected);
			}
			isInterestSelected();
			break;
		case R.id.ivProfHealth:
			selected = (Boolean) v.getTag();
			if (selected) {
				strInterests = strInterests.replace("HEALTH & FITNESS,", "");
				v.setTag(false);
				v.setSelected(false);
				v.setBackgroundResource(R.drawable.profile_health_cat);
			}
			else {
				if (!strInterests.contains("HEALTH & FITNESS,"))
					strInterests += "HEALTH & FITNESS,";
				v.setTag(true);
				v.setSelected(true);
				v.setBackgroundResource(R.drawable.profile_health_cat_selected);
			}
			isInterestSelected();
			break;
		case R.id.ivProfSweetStakes:
			selected = (Boolean) v.getTag();
			if (selected) {
				strInterests = strInterests.replace("SWEEPSTAKES & PROMOTIONS,", "");
				v.setTag(false);
				v.setSelected(false);
				v.setBackgroundResource(R.drawable.profile_sweepstakes_cat);
			}
			else {
				if (!strInterests.contains("SWEEPSTAKES & PROMOTIONS,"))
					strInterests += "SWEEPSTAKES & PROMOTIONS,";
				v.setTag(true);
				v.setSelected(true);
				v.setBackgroundResource(R.drawable.profile_sweepstakes_cat_selected);
			}
			isInterestSelected();
			break;

		// Clicks from any other view leave the string unchanged but still refresh the skip button
		// and save.
		default:
			isInterestSelected();
			break;
		}

		/**
		 * Save selected Interests
		 */
		if (strInterests.length() > 0)
			editor.putString(PROFILE_INTERESTS, strInterests.substring(0, strInterests.length()));
		else
			editor.putString(PROFILE_INTERESTS, "");
		// commit writes synchronously, so the string, even an empty one, is stored before onClick
		// returns.
		editor.commit();
	}

	/**
	 * Reads the views' selected flags rather than strInterests, so the skip button follows what is
	 * shown; it is enabled when at least one of the six toggles is on.
	 */
	public void isInterestSelected() {
		if (ivDining.isSelected() || ivFamily.isSelected() || ivFashion.isSelected() || ivHealth.isSelected()
				|| ivSales.isSelected() || ivSweetStakes.isSelected())
			profileSA.updateSkipButton(true);
		else
			profileSA.updateSkipButton(false);
	}
}
