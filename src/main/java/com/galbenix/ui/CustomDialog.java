/*
 * Builds a themed dialog from the custom_dialog layout, with a message line and three button
 * slots. setMessage hides the message view when the text is empty. Each setButtonN call fills one
 * slot, makes it visible and wraps its listener so that the dialog closes after the listener runs.
 */
package com.galbenix.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbenix.R;

/**
 * Dialog with a title, a message and up to three buttons. A button shows once it is set; pressing
 * it runs its listener, if any, and closes the dialog.
 */
public class CustomDialog extends Dialog {

	private TextView messageView;

	public CustomDialog(Context context) {
		// Uses the app's dialog theme when the caller gives none.
		this(context, R.style.BrambletonDialogTheme);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		// Must come before findViewById; before the content view is set, the lookup finds no
		// message view.
		setContentView(R.layout.custom_dialog);
		messageView = (TextView) findViewById(R.id.custom_dialog_message);
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
		// Null or empty text collapses the view with GONE, so it takes no space; any other text
		// shows it.
		messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setButton1(CharSequence text, View.OnClickListener listener) {
		setButton(R.id.custom_dialog_button1, text, listener);
	}

	public void setButton2(CharSequence text, View.OnClickListener listener) {
		setButton(R.id.custom_dialog_button2, text, listener);
	}

	public void setButton3(CharSequence text, View.OnClickListener listener) {
		setButton(R.id.custom_dialog_button3, text, listener);
	}

	/**
	 * Each call replaces the button's earlier text and listener. There is no call here that hides
	 * a button again.
	 */
	private void setButton(int id, CharSequence text, final View.OnClickListener listener) {
		Button button = (Button) findViewById(id);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed: the button then only closes the dialog. Otherwise
				// the listener runs first and the dialog closes after it.
				if (listener != null) {
					listener.onClick(v);
				}
				dismiss();
			}
		});
	}
}
