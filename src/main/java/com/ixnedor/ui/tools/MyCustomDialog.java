/*
 * A dialog with a transparent window background and an inflated layout that shows a title, a
 * description, and either a single OK button or a negative/positive pair. Both constructors run
 * the same setup, so the views exist before any setter is called. Callers set the texts, choose
 * the button mode and attach click listeners through the button getters.
 */
package com.ixnedor.ui.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.ui.DrawableSelector;

public class MyCustomDialog extends Dialog {
	private TextView tvDialogTitle;
	private TextView tvDescrption;
	private Button btnOk;
	private LinearLayout ll_yes_or_not;
	private Button btnNegative;
	private Button btnPositive;

	public MyCustomDialog(Context context) {
		super(context);
		initContent(context);
	}

	public MyCustomDialog(Context context, int theme) {
		super(context, theme);
		initContent(context);
	}

	private void initContent(Context context) {
		Window window = getWindow();
		// With a transparent window background, only the inflated layout's own background shows.
		window.setBackgroundDrawable(DrawableSelector.getTransparent(context));
		View view = View.inflate(context, R.layout.my_custom_dialog, null);
		setContentView(view);
		tvDialogTitle = (TextView) view.findViewById(R.id.tvDialogTitle);
		tvDescrption = (TextView) view.findViewById(R.id.tvDescrption);
		btnOk = (Button) view.findViewById(R.id.btnOK);
		btnNegative = (Button) view.findViewById(R.id.btnNegative);
		btnPositive = (Button) view.findViewById(R.id.btnPositive);
		ll_yes_or_not = (LinearLayout) view.findViewById(R.id.ll_yes_or_not);
	}

	public void setTvDialogTitle(CharSequence description) {
		tvDialogTitle.setText(description);
	}

	public void setTvDescrption(CharSequence description) {
		tvDescrption.setText(description);
	}

	public void setTextButton(String description) {
		btnOk.setText(description);
	}
	
	public void setTextButtonNegative(String description) {
		btnNegative.setText(description);
	}
	
	public void setTextButtonPositive(String description) {
		btnPositive.setText(description);
	}
	
	/**
	 * The two modes exclude each other: true shows the pair and hides OK, false does the reverse.
	 */
	public void setVisibilityLayoutYesNot(boolean visible) {
		if (visible) {
			ll_yes_or_not.setVisibility(View.VISIBLE);
			btnOk.setVisibility(View.GONE);
		} else {
			ll_yes_or_not.setVisibility(View.GONE);
			btnOk.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returned so callers can attach listeners; the dialog sets no click listener on any button
	 * itself.
	 */
	public Button getBtnOk() {
		return btnOk;
	}
	
	public Button getBtnNegative() {
		return btnNegative;
	}
	
	public Button getBtnPositive() {
		return btnPositive;
	}
}
