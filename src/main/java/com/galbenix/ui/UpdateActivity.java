/*
 * Shows a looping loader while a background task downloads the data types named in the intent's
 * "updates" extra for the given property. onCreate reads the extras, starts that load, and, when
 * updates are present, at once opens the license screen if the EULA is not accepted or the
 * pre-cache screen otherwise. The OK button repeats the same license-or-pre-cache routing. The
 * progress dialog methods are overridden to drive the loader animation with a timer instead of a
 * dialog, and the back key is swallowed so the user can't leave this screen with it.
 */
package com.galbenix.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.lang.DataType;
import com.galbenix.lang.DataUpdate;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateActivity extends DefaultGeneralActivity {

	private GalbenixStorageImpl	storage;
	private LoadAllTask				loadTask;
	
	private List<DataUpdate>		metadatas;
	private String					propertyUuid, propertyName;
	private String					userUuid, userName;
	private AnimationDrawable		animation;
	private boolean					loaded;
	
	private TextView      			textView;
    private ViewSwitcher  			switcher;
	private Timer					progressTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);

		this.storage = new GalbenixStorageImpl(this);
		ImageView loader = (ImageView) findViewById(R.id.update_loader);
		loader.setImageDrawable(DrawableSelector.getLoader(this));
		
		this.animation = (AnimationDrawable) loader.getDrawable();
		this.textView = (TextView) findViewById(R.id.update_message); 
		this.switcher = (ViewSwitcher) findViewById(R.id.update_switcher); 
		
		View buttonOk = findViewById(R.id.update_commit);		
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onButtonOk();
			}
		});
		
		// Loading and navigation happen only when an "updates" extra is present; without it the
		// screen stays with only the OK button.
		if (loadExtras()) {
			loadData();
			
			if (!this.storage.isEulaAccepted()) {
				Intent intent = new Intent(this, LicenseActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {		
			    Intent inten = new Intent(this, PreCacheActivity.class);
			    inten.putExtra("propertyUuid", this.propertyUuid);
			    inten.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(inten);
			}
			
		}
		
		textView.setBackgroundDrawable(DrawableSelector.getUpdateMessageBackground(this));
		buttonOk.setPadding(30, 10, 30, 10);
		
	}

	/**
	 * Returns true only when the "updates" extra exists, even if it is empty; the property and
	 * user values are read either way.
	 */
	private boolean loadExtras() {
		this.metadatas = null;
		
		Intent intent = getIntent();
		ArrayList<Parcelable> updates = intent.getParcelableArrayListExtra("updates");
		this.propertyName = intent.getStringExtra("propertyName");
		
		if (updates != null) {
			this.metadatas = new ArrayList<DataUpdate>();
			for (Parcelable p : updates)
				this.metadatas.add((DataUpdate) p);
		}
		
		this.propertyUuid = intent.getStringExtra("propertyUuid");
		this.userUuid = intent.getStringExtra("userUuid");
		this.userName = intent.getStringExtra("userName");
		
		return this.metadatas != null;
	}
	
	protected void loadData() {
		this.loadTask = new LoadAllTask();
		// A HashSet removes repeated types, so three updates covering two data types lead to one
		// load call with two types.
		Collection<DataType> datatypes = new HashSet<DataType>();
		for (DataUpdate md : this.metadatas)
			datatypes.add(md.getDataType());
		this.loadTask.execute(datatypes.toArray(new DataType[] {}));
	}

	@Override
	public void showProgressDialog(CharSequence msg) {
		final Timer loaderTimer;					
		loaderTimer = new Timer();
		// Kept in a field so dismissProgressDialog can cancel the timer if the animation never
		// started.
		this.progressTimer = loaderTimer;
		loaderTimer.scheduleAtFixedRate(new TimerTask() {
			@Override public void run() {	
				if (animation.isRunning())
					loaderTimer.cancel();
				else
					animation.start();
			}
		}, 200, 1000L);

		// Cleared here and set again only when LoadAllTask finishes without an error.
		this.loaded = false;
	}
	
	@Override
	public void dismissProgressDialog() {
        if (progressTimer != null)
            progressTimer.cancel();
        animation.stop();
	}

	private class LoadAllTask extends AsyncTask<DataType, Void, Void> {

		private ResponseException	e;

		@Override
		protected void onPreExecute() {
			showProgressDialog("");
		}

		/**
		 * Loads every requested type for propertyUuid in one client call; a ResponseException is
		 * kept for onPostExecute to report.
		 */
		@Override
		protected Void doInBackground(DataType... types) {
			try {
				getTC2Application().getClient().loadAll(Arrays.asList(types), propertyUuid);
			} catch (ResponseException e) {
				this.e = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			// On failure the server's status message is shown as a long Toast.
			if (e != null)
				Toast.makeText(UpdateActivity.this, e.getSmpkStatusMessage(), Toast.LENGTH_LONG).show();
			else
				loaded = true;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so it does nothing on this screen; all other keys
		// go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
	
	private void onButtonOk() {
	
		// Checks the application-wide storage, not the instance created in onCreate, then opens
		// the same screen that onCreate would choose.
		GalbenixStorage storage = TC2Application.getStorage();
		if(!storage.isEulaAccepted()){
		Intent intent = new Intent(UpdateActivity.this,LicenseActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		}else{
			
		    Intent inten = new Intent(UpdateActivity.this, PreCacheActivity.class);
		    inten.putExtra("propertyUuid", this.propertyUuid);
		    inten.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(inten);
		}
	}
	

}
