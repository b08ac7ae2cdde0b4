package com.ixnedor.ui.parking;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.ui.DefaultGeneralActivity;

/**
* WriteNoteActivity will be bring up when click on notes.
*/
public class WriteNoteActivity extends DefaultGeneralActivity implements View.OnClickListener {
	private ImageView imageBack, iv_writenote;
	private EditText editNoteView;

	private static final String NOTES = "NOTES";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.write_note);
		tvMainTitle.setText(R.string.PARKING);
		// find view and set listeners
		imageBack = (ImageView) findViewById(R.id.writenote_back);
		iv_writenote = (ImageView) findViewById(R.id.iv_writenote);
		editNoteView = (EditText) findViewById(R.id.edit_notes);

		editNoteView.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Do nothing
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	// Every change is committed synchronously, so the stored notes always match the
		    	// field.
		    	editNotes(s.toString());
			}});
		imageBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.writenote_back)
			finish();

	}

	@Override
	public void onResume() {
		super.onResume();
		// setText fires the watcher, which writes the loaded text back unchanged.
		editNoteView.setText(loadNotes());
	}

	/**
	 * back up car notes to the local, so when it next time bring up, return to
	 * the last time notes.
	 * 
	 * @param notes the notes text to store
	 */
	private void editNotes(String notes) {
		// Reading and writing must use this same file name, taken from the app_name string. Mode 0
		// is MODE_PRIVATE.
		SharedPreferences shared = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString(NOTES, notes);
		editor.commit();
	}

	/**
	 * bring up back up notes from the local.
	 * 
	 * @return the stored notes, or an empty string
	 */
	private String loadNotes() {
		SharedPreferences shared = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		// Empty when nothing has been saved yet.
		return shared.getString(NOTES, "");
	}
}
