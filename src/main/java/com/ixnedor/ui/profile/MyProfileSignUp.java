/*
 * Builds the sign-up panel: first-name, last-name and email fields plus an age checkbox,
 * pre-filled from the PROFILE_DATA preferences. The checkbox gates the three fields, and its state
 * is saved to PROFILE_ARE_YOU_13 as "Yes" or "No" whenever it changes. The field texts are not
 * saved here; the getters expose them for the caller to read. A privacy-policy line carries an
 * underlined clickable span that opens ModalWebViewActivity.
 */
package com.ixnedor.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.TC2Application;
import com.galbenix.ui.ModalWebViewActivity;
import com.galbenix.ui.tools.customfont.CustomTextView;

public class MyProfileSignUp {

	public SharedPreferences pref;
	private SharedPreferences.Editor editor;
	public static final String PREF_NAME = "PROFILE_DATA";
	
	private static final String PRIVATE_POLICY_URL = "http://www.mall-operator.example/privacy.aspx";

	private EditText etFirstName, etLastName, etEmail;
	private CheckBox cbYes;
	private String data;
	private CustomTextView mPrivacyPolicyText;
	private ImageView iv_privacy_policy;
	
	private View mView;
	private Context mContext;

	public MyProfileSignUp(Context mContext) {
		this.mContext = mContext;
		initGUI();
	}

	private void initGUI() {
		pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		editor = pref.edit();

		// Uses the inflater of the current showing activity, so one must be showing when this
		// object is constructed.
		LayoutInflater inflater = TC2Application.getCurrentShowingActivity()
				.getLayoutInflater();
		mView = inflater.inflate(R.layout.profile_signup, null);

		etFirstName = (EditText) mView.findViewById(R.id.etFirstName);
		etLastName = (EditText) mView.findViewById(R.id.etLastName);
		etEmail = (EditText) mView.findViewById(R.id.etEmail);
		cbYes = (CheckBox) mView.findViewById(R.id.cbAge);

		etFirstName.setText(pref.getString("PROFILE_FIRST_NAME",
				""));
		etLastName
				.setText(pref.getString("PROFILE_LAST_NAME", ""));
		etEmail.setText(pref.getString("PROFILE_EMAIL", ""));
		// "yes" in any casing counts as checked, and a missing key defaults to unchecked.
		if (pref.getString("PROFILE_ARE_YOU_13", "No").equalsIgnoreCase("yes")) {
			cbYes.setChecked(true);
		} else {
			cbYes.setChecked(false);
		}
		
		SpannableString privacySpannable = new SpannableString(mContext.getString(R.string.profile_privacy_policy));
		// The span starts at the last occurrence of privacy_policy within profile_privacy_policy,
		// and that string must be found, since setSpan rejects a start of -1. The end is length-1
		// and exclusive, so a 40-character text ends the spans at index 39 and leaves its final
		// character outside both.
		int startPos = mContext.getString(R.string.profile_privacy_policy).lastIndexOf(mContext.getString(R.string.privacy_policy));
		int endPos = mContext.getString(R.string.profile_privacy_policy).length()-1;
		
		privacySpannable.setSpan(new UnderlineSpan(), startPos, endPos, 0);
		
		privacySpannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Nothing happens if no activity is showing at click time; the address is passed
				// in the "url" extra.
				if(TC2Application.getCurrentShowingActivity() != null){
					Intent intent = new Intent(TC2Application.getCurrentShowingActivity(), ModalWebViewActivity.class);
					intent.putExtra("url", PRIVATE_POLICY_URL);
					TC2Application.getCurrentShowingActivity().startActivity(intent);
				}
			}
		}, startPos, endPos, 0);
		
		
		mPrivacyPolicyText = (CustomTextView) mView.findViewById(R.id.txtPrivacyPolicy);
		// LinkMovementMethod is what makes the ClickableSpan respond to taps.
		mPrivacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
		mPrivacyPolicyText.setText(privacySpannable, TextView.BufferType.SPANNABLE);
		mPrivacyPolicyText.setTypeface(Typeface.createFromAsset(mContext.getAssets(), mContext.getResources().getString(R.string.custom_font_1)));

		// Applies the saved checked state before any listener exists, so the setChecked call above
		// did not trigger it. When the box is unchecked, the fields keep their state as inflated.
		if (getCbYes().isChecked()) {
			etEmail.setClickable(true);
			etEmail.setEnabled(true);
			etFirstName.setClickable(true);
			etFirstName.setEnabled(true);
			etLastName.setClickable(true);
			etLastName.setEnabled(true);
			editor.putString("PROFILE_ARE_YOU_13", "Yes");
            editor.commit();
		}

		// Each toggle enables or disables all three fields together and commits the answer at
		// once.
		getCbYes().setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							etEmail.setClickable(true);
			    			etEmail.setEnabled(true);
			    			etFirstName.setClickable(true);
							etFirstName.setEnabled(true);
							etLastName.setClickable(true);
							etLastName.setEnabled(true);
							editor.putString("PROFILE_ARE_YOU_13", "Yes");
	                        editor.commit();
						} else {
							etEmail.setClickable(false);
			    			etEmail.setEnabled(false);
			    			etFirstName.setClickable(false);
							etFirstName.setEnabled(false);
							etLastName.setClickable(false);
							etLastName.setEnabled(false);
							editor.putString("PROFILE_ARE_YOU_13", "No");
	                        editor.commit();
						}
					}
				});
		
		updateGUI();
	}

	private void updateGUI() {
		
	}

	public View getView() {
		return mView;
	}

	/**
	 * These getters give the caller the live widgets so it can read or validate the entered
	 * values.
	 */
	public EditText getEtFirstName() {
		return etFirstName;
	}

	public EditText getEtLastName() {
		return etLastName;
	}

	public EditText getEtEmail() {
		return etEmail;
	}

	public CheckBox getCbYes() {
		return cbYes;
	}
}
