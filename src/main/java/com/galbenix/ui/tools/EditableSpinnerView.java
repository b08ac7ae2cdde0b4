/*
 * A horizontal row that pairs a single-line text field with a drop-down button. Pressing the
 * button opens an AlertDialog listing the string items, and choosing one writes it into the field
 * and, when the choice differs from the last one, notifies the registered listener. Appearance
 * comes from XML attributes (hint, button and field backgrounds, editability), or from platform
 * drawables when no attributes are given, and init builds both children at construction.
 * selectedPosition carries the current choice across dialog openings; setItems resets it to -1 and
 * setSelection sets it from code. While editable, the field can hold text that matches no item.
 */
package com.galbenix.ui.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galbenix.R;

public class EditableSpinnerView extends LinearLayout {
	public interface OnItemSelectedListener {
		void onItemSelected(EditableSpinnerView view, int position);
	}

	/**
	 * Starts empty so the button opens no dialog until setItems supplies entries.
	 */
	private String[] mItems = {};
	private String mTitle = null;
	private EditText mEditText;

	private EditableSpinnerView mAirlineSpinnerDepartures;

	private EditableSpinnerView mAirlineSpinnerArrivals;

	private Button mButton;

	/**
	 * -1 means nothing chosen; it is also passed to setSingleChoiceItems, where it leaves no row
	 * checked.
	 */
	private int selectedPosition = -1;

	private String mHint = "";

	private Context mContext;

	private boolean mIsEditable = true;
	private boolean m_isSingleChoiceListEnabled = false;

	private Drawable mButtonBackground = null;

	private Drawable mEditTextBackground = null;

	private AlertDialog mAlert;

	/**
	 * One builder is reused for every popup, so settings such as setPopupCancalable persist across
	 * openings.
	 */
	private AlertDialog.Builder mBuilder;

	private OnItemSelectedListener mOnItemSelectedListener;

	public EditableSpinnerView(Context context) {
		super(context);
		init(context);
	}

	public EditableSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context) {
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		mContext = context;

		mBuilder = new AlertDialog.Builder(context);

		// Without attributes (the one-argument constructor), both backgrounds fall back to
		// platform drawables and the hint stays empty.
		if (attrs == null) {
			mButtonBackground = getResources().getDrawable(android.R.drawable.arrow_down_float);
			mEditTextBackground = getResources().getDrawable(android.R.drawable.editbox_dropdown_light_frame);
		} else {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditableSpinnerView);
			if (a.hasValue(R.styleable.EditableSpinnerView_hint)) {
				mHint = a.getString(R.styleable.EditableSpinnerView_hint);
			}
			if (a.hasValue(R.styleable.EditableSpinnerView_buttonBackground)) {
				mButtonBackground = a.getDrawable(R.styleable.EditableSpinnerView_buttonBackground);
			} else {
				mButtonBackground = getResources().getDrawable(android.R.drawable.arrow_down_float);
			}

			if (a.hasValue(R.styleable.EditableSpinnerView_editTextBackground)) {
				mEditTextBackground = a.getDrawable(R.styleable.EditableSpinnerView_editTextBackground);
			} else {
				mEditTextBackground = getResources().getDrawable(android.R.drawable.editbox_dropdown_light_frame);
			}
			// Read before createEditText, which applies the flag when it builds the field.
			if (a.hasValue(R.styleable.EditableSpinnerView_editable)) {
				mIsEditable = a.getBoolean(R.styleable.EditableSpinnerView_editable, true);
			}
			a.recycle();
		}

		setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		// Field first and button second puts the button at the right end; the field's weight of 1
		// makes it take the remaining width.
		addView(createEditText(context));
		addView(createButton(context));
	}

	private EditText createEditText(Context context) {
		mEditText = new EditText(context);
		mEditText.setSingleLine(true);
		mEditText.setHint(mHint);
		if (!mIsEditable) {
			mEditText.setCursorVisible(false);
			mEditText.setFocusable(false);
			mEditText.setFocusableInTouchMode(false);
		}

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		mEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		mEditText.setLayoutParams(lp);
		mEditText.setBackgroundDrawable(mEditTextBackground);

		return mEditText;
	}

	private Button createButton(Context context) {
		mButton = new Button(context);
		mButton.setBackgroundDrawable(mButtonBackground);
		mButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Ignores clicks while the list is null or empty, so an empty dialog is never
				// shown.
				if (mItems != null && mItems.length > 0) {
					showPopup();
				}
			}
		});
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		mButton.setLayoutParams(lp);

		return mButton;
	}

	/*
	 * Shows popup with list of item to choose from
	 */
	private void showPopup() {
		// The single-choice variant marks selectedPosition as checked and the plain list shows no
		// mark; both handlers otherwise do the same work.
		if (m_isSingleChoiceListEnabled) {
			mBuilder.setSingleChoiceItems(mItems, selectedPosition, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int position) {
					mEditText.setText(mItems[position]);

					// The listener fires only on a change: picking the item already selected just
					// rewrites the text and closes the dialog.
					if (selectedPosition != position) {
						selectedPosition = position;
						// Perform item selection with selected listener
						performItemSelected(position);
					}
					// A single-choice dialog stays open after a click, so it is closed here;
					// mAlert is the dialog created below.
					if (mAlert != null && mAlert.isShowing()) {
						mAlert.dismiss();
					}
				}
			});
		} else {
			mBuilder.setItems(mItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int position) {
					mEditText.setText(mItems[position]);

					if (selectedPosition != position) {
						selectedPosition = position;
						// Perform item selection with selected listener
						performItemSelected(position);
					}
					if (mAlert != null && mAlert.isShowing()) {
						mAlert.dismiss();
					}
				}
			});
		}
		// A new dialog is built on each opening so it reflects the current items and selection.
		mAlert = mBuilder.create();

		mAlert.show();
	}

	/**
	 * Only changes the shared builder, so it applies to dialogs opened after the call.
	 */
	public void setPopupCancalable(boolean cancelable) {
		mBuilder.setCancelable(cancelable);
	}

	public void setSingleChoiceListEnabled(boolean isEnabled) {
		this.m_isSingleChoiceListEnabled = isEnabled;
	}

	public Editable getText() {
		return mEditText.getText();
	}

	public void setText(CharSequence text) {
		mEditText.setText(text);
	}

	@SuppressWarnings("deprecation")
	public void setBackgroundResourceForEditText(int id) {
		mEditText.setBackgroundResource(id);
	}

	@SuppressWarnings("deprecation")
	public void setBackgroundDrawableForEditText(Drawable background) {
		mEditText.setBackgroundDrawable(background);
	}

	public void setHint(CharSequence hint) {
		mEditText.setHint(hint);
	}

	/**
	 * Set the EditableSpinnerButton background. To combine different images
	 * representing different button states, use a StateListDrawable.
	 * 
	 * @param id
	 *            the resource identifier of the drawable
	 */
	@SuppressWarnings("deprecation")
	public void setBackgroundResourceForButton(int id) {
		mButton.setBackgroundResource(id);
	}

	/**
	 * Set the EditableSpinnerButton background. To combine different images
	 * representing different button states, use a StateListDrawable.
	 * 
	 * @param background
	 *            the drawable to use as the button background
	 */
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawableForButton(Drawable background) {
		mButton.setBackgroundDrawable(background);
	}

	/**
	 * Set a list of strings to be shown in the dropdown.
	 */
	public void setItems(String[] items) {
		// Clear currently selected item
		selectedPosition = -1;
		mEditText.setText("");
		// The array is stored as given; with null, button clicks do nothing.
		mItems = items;
	}

	/**
	 * Applies the flag to both the button and the text field.
	 */
	public void setEnabled(boolean enable) {
		setButtonEnabled(enable);
		setEditTextEnabled(enable);
	}

	public void setButtonEnabled(boolean enable) {
		mButton.setEnabled(enable);
	}

	public void setEditTextEnabled(boolean enable) {
		mEditText.setEnabled(enable);
	}

	/**
	 * Changes focus and cursor only, and unlike the editable attribute it can be switched back at
	 * runtime.
	 */
	public void setEditable(boolean isEditable) {
		mEditText.setCursorVisible(isEditable);
		mEditText.setFocusable(isEditable);
		mEditText.setFocusableInTouchMode(isEditable);
	}

	/**
	 * Register a callback to be invoked when an item in this EditableSpinner
	 * has been selected.
	 * 
	 * @param listener
	 *            The callback that will run
	 */
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;

	}

	/**
	 * Returns true only when a listener is registered; with none, the caller still stores the
	 * position, but nobody is told and no click sound plays.
	 */
	private boolean performItemSelected(int position) {
		// For the two airline spinner ids this only logs the chosen item text; it does not change
		// the selection.
		if (this.getId() == R.id.airline_name_spinner_departures) {
			Log.d(getClass().getName(), "#### They equal!");

			mAirlineSpinnerDepartures = (EditableSpinnerView) findViewById(R.id.airline_name_spinner_departures);
			Log.d(getClass().getName(), "#### Value = " + mItems[position]);
		}
		if (this.getId() == R.id.airline_name_spinner_arrivals) {
			mAirlineSpinnerArrivals = (EditableSpinnerView) findViewById(R.id.airline_name_spinner_arrivals);
			Log.d(getClass().getName(), "#### Value = " + mItems[position]);
		}

		boolean handled = false;

		// The text is set again here so a selection made through setSelection also shows in the
		// field.
		if (mOnItemSelectedListener != null) {
			mEditText.setText(mItems[position]);
			playSoundEffect(SoundEffectConstants.CLICK);
			mOnItemSelectedListener.onItemSelected(this, position);
			handled = true;
		}

		return handled;
	}

	/**
	 * Positions at or past the item count are ignored, and a negative position clears the stored
	 * choice without notifying or clearing the text. For 2 of 5 items, the listener fires before
	 * selectedPosition becomes 2, even if 2 was already selected.
	 */
	public void setSelection(final int position) {
		if (position < mItems.length) {
			if (position >= 0) {
				performItemSelected(position);
			}
			selectedPosition = position;
			invalidate();
		}
	}

}
