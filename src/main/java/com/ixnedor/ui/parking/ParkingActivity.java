/*
 * Runs the parking memo screen: four tiles (record, save location, take photo, write note) that
 * each open their own activity, plus an availability entry shown only when ParkingManager reports
 * the parking feature. onCreate sizes the header and tiles from the display width and routes every
 * tile click through the one onClick. onResume then relabels each tile by whether something is
 * stored: a non-empty cached photo file, a recording reported by Recorder, a non-empty note in
 * shared preferences, or a saved latitude/longitude pair. readLastLocation is static and needs
 * only a Context, so it does not depend on this activity's state.
 */
package com.ixnedor.ui.parking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.parking.ParkingManager;
import com.galbenix.TC2Application;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.utils.CacheImage;
import com.galbenix.utils.Recorder;

import java.io.File;
import java.util.Calendar;

public class ParkingActivity extends DefaultGeneralActivity implements View.OnClickListener{

	public static final String EXTRA_LINK_UUID = "linkUuid";
	/**
	 * getLastPhoto looks for exactly this name in the caching directory, the same name
	 * ParkingPhotoActivity writes the camera output to, so the two constants have to stay equal
	 * for the camera tile to show "Photo saved".
	 */
	public static final String FILE_NAME = "Parking.jpg";

	private Button buttonRecord;
	private Button buttonLocation;
	private Button buttonCamera;
	private Button buttonWriteNote;
	private Calendar lastDate;
	private File imageFile;
	private Typeface mTypeface;
	/**
	 * Preference keys read by readLastLocation; coordinates are read as floats with -1 meaning
	 * absent, and the date as epoch milliseconds.
	 */
	private static final String LOCATION_LATITUDE = "latitude";
	private static final String LOCATION_LONGITUTE = "longitude";
	private static final String DATE = "locationDate";
	private Button btn_parkingHeader;
	private static final String NOTES = "NOTES";
	private Recorder recorder;
	int widthDisplay,heightDisplay;
	int reallyHeight,factor;
	LinearLayout.LayoutParams params ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//this line keeps the keyboard from briefly showing when entering this activity
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentResource(R.layout.park_memo);
		tvMainTitle.setText(R.string.PARKING);
		mTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.custom_font_1));

		 recorder = new  Recorder(ParkingActivity.this);
		 
		 WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE); 
		 Display display = wm.getDefaultDisplay();
		 widthDisplay=display.getWidth();
		 heightDisplay=display.getHeight();
		 
		 btn_parkingHeader  = (Button) findViewById(R.id.btn_parkingHeader);
		 // Integer division scales the header to a 320-pixel-wide baseline: a 720-pixel display
		 // gives factor 2, reallyHeight 260 and a header 280 pixels tall, while any display
		 // narrower than 320 gives factor 0 and a 20-pixel header.
		 factor = widthDisplay/320;//130
		 reallyHeight=factor*130;
		 
		 params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,reallyHeight+20);
		 btn_parkingHeader.setLayoutParams(params);
		 
		// Setting button texts and drawable of texts,etc...
		buttonRecord=(Button) findViewById(R.id.button_record);
		if(DrawableSelector.getRecordButton(getApplicationContext())!=null)
		buttonRecord.setBackgroundDrawable(DrawableSelector.getRecordButton(getApplicationContext()));
		
		buttonLocation=(Button) findViewById(R.id.button_save_my_location);
		if(DrawableSelector.getSaveLocationButton(getApplicationContext())!=null)
			buttonLocation.setBackgroundDrawable(DrawableSelector.getSaveLocationButton(getApplicationContext()));
		
		buttonCamera=(Button) findViewById(R.id.button_take_photo);
		if(DrawableSelector.getTakePhotoButton(getApplicationContext())!=null)
			buttonCamera.setBackgroundDrawable(DrawableSelector.getTakePhotoButton(getApplicationContext()));
		
		buttonWriteNote=(Button) findViewById(R.id.button_write_note);
		
		int halfHeight = factor*65;
		factor = (widthDisplay/2)/160;//166
		reallyHeight=factor*166;
		
		 Resources r = getResources();
		  DisplayMetrics metrics = r.getDisplayMetrics();
		  
		 // One LayoutParams instance is shared by all four tiles, each with weight 1 and a height
		 // of half the display width plus 30, e.g. 390 pixels on a 720-pixel display.
		 params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(widthDisplay/2)+30,1);
		 buttonRecord.setLayoutParams(params);
		 buttonLocation.setLayoutParams(params);
		 buttonCamera.setLayoutParams(params);
		 buttonWriteNote.setLayoutParams(params);
		 
		 buttonRecord.setTypeface(mTypeface);
		 buttonLocation.setTypeface(mTypeface);
		 buttonCamera.setTypeface(mTypeface);
		 buttonWriteNote.setTypeface(mTypeface);
		
		
		buttonRecord.setOnClickListener(this);
		buttonLocation.setOnClickListener(this);
		buttonCamera.setOnClickListener(this);
		buttonWriteNote.setOnClickListener(this);

		ParkingManager manager = ParkingManager.getInstance(this);
		// Only the feature branch attaches the click listener to btn_parkingAvailable, so onClick
		// can reach that case only when the feature exists; otherwise the plain header is shown
		// instead.
		if(manager.hasParkingFeature()) {
			btn_parkingHeader.setVisibility(View.GONE);
			findViewById(R.id.btn_parkingAvailable).setVisibility(View.VISIBLE);
			findViewById(R.id.img_parking_reminders).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_parkingAvailable).setOnClickListener(this);
		} else {
			btn_parkingHeader.setVisibility(View.VISIBLE);
			findViewById(R.id.btn_parkingAvailable).setVisibility(View.GONE);
			findViewById(R.id.img_parking_reminders).setVisibility(View.GONE);
		}
		

		PackageManager pm = this.getPackageManager();
		// On devices without a camera the photo tile stays visible but disabled, so
		// ParkingPhotoActivity is never started there.
		if ( !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) )
			buttonCamera.setEnabled(false);

		TC2Application.trackScreen("PARKING");
	}



	@Override
	public void onClick(View v) {
		// Dispatches by view id; each tile starts its activity with no extras, and those
		// activities read and write the stored items that onResume later checks.
		if(v.getId()==R.id.button_record){
			Intent intent = new Intent(this, RecordActivity.class);
			startActivity(intent);
			}
		else if(v.getId()==R.id.button_save_my_location){
			Intent intent = new Intent(this, LocationActivity.class);
			startActivity(intent);
			}
		else if(v.getId()==R.id.button_take_photo){
			Intent intent = new Intent(this, ParkingPhotoActivity.class);
			startActivity(intent);
			}
		else if(v.getId()==R.id.button_write_note){
			Intent intent = new Intent(this, WriteNoteActivity.class);
			startActivity(intent);
			}
		else if (v.getId() == R.id.btn_parkingAvailable) {
			Intent i = new Intent(ParkingActivity.this, ParkingAvailabilityActivity.class);
			startActivity(i);
		}
		
	}


	@Override
	protected void onResume() {
		// Labels are recomputed on every resume, so returning from a child activity shows what was
		// just saved; an empty string hides the label when nothing is stored.
		Bitmap b = getLastPhoto();
		if(b != null){
			buttonCamera.setText("Photo saved");
			}
		else
			buttonCamera.setText("");
		
		if(recorder.existRecord()){
			buttonRecord.setText("Recording saved");
		}
		else
			buttonRecord.setText("");
		
		// loadNotes returns "" when no note was ever saved, so a missing note and an empty note
		// both count as none.
		if(!loadNotes().equalsIgnoreCase("")){
			buttonWriteNote.setText("Note saved");
		}
		else
			buttonWriteNote.setText("");
		
		// readLastLocation overwrites this Calendar with the stored save time, or with epoch 0
		// when no date was stored.
		lastDate = Calendar.getInstance();
		
		Location l = readLastLocation(ParkingActivity.this, lastDate);
		
		if(l != null){
			buttonLocation.setText("Location saved");
			}
		else
			buttonLocation.setText("");
		super.onResume();
	}
	
	
	
	
	/**
	 * Decodes the cached photo at reduced size; a missing or zero-length file yields null, and any
	 * Throwable raised while decoding (including running out of memory) is swallowed after a GC
	 * request, so callers only ever see a bitmap or null.
	 */
	private Bitmap getLastPhoto(){
		Bitmap b = null;
		try {
			File dir = CacheImage.getInstance().getCachingDir(ParkingActivity.this);
			imageFile = new File(dir, FILE_NAME);

			if(imageFile.exists() && imageFile.length() != 0){
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds=true;
				BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
				opts.inSampleSize = 5;
				opts.inJustDecodeBounds = false;
				b = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
			}
			else
				b = null;			

		} catch (Throwable e) {
			System.gc();
		}
		return b;
	}
	
	private String loadNotes(){
		// Notes live in the preferences file named by the app_name string, a different file from
		// the one readLastLocation uses.
		SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		return sp.getString(NOTES, "");
	}
	
	

	/**
	 * This methods reads the last location from SharedPreferanecs, if there was one saved.
	 * @param context 
	 * @param date  is a Calendar object taken by reference and filled with the correct value of the date-time 
	 * when the last location was obtained   
	 * @return a Location object or null if there wasn't a previous location
	 */
	public static Location readLastLocation(Context context, Calendar date){
		SharedPreferences sp = context.getSharedPreferences(TC2Application.APP_DIRECTORY_NAME, Context.MODE_PRIVATE);
		double latitude= sp.getFloat(LOCATION_LATITUDE, -1);
		double longitude= sp.getFloat(LOCATION_LONGITUTE, -1);
		// The date is set even when no location exists, in which case it becomes epoch 0.
		date.setTimeInMillis(sp.getLong(DATE, 0));
		Location l= null;

		// Both coordinates must differ from the -1 default; if either key is missing the result is
		// null, and a coordinate stored as exactly -1 is also read as missing.
		if (latitude!=-1 && longitude!=-1){

			// The Location gets an empty provider name and carries only latitude and longitude,
			// with no time or accuracy.
			l= new Location("");

			l.setLatitude(latitude);
			l.setLongitude(longitude);
		}

		return l;
	}
	
}
