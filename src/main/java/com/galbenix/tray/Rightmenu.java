/*
 * Shows a right-hand slide-in tray as its own activity. The menu for the current content page is
 * loaded in the background while onCreate waits for it, and it is cached app-wide in
 * TC2Application.rightMenus. The first menu's items feed a MyExpandableAdapter, and its title
 * becomes a list header. The tray closes through the close button, through a drag gesture on the
 * panel, or when the adapter calls closeMenu. Only one group stays expanded at a time.
 */
package com.galbenix.tray;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.ui.CustomProgressDialog;
import com.galbenix.ui.GeneralActivity;
import com.galbenix.webservice.TC2DBUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class Rightmenu extends Activity {
	
	private ExpandableListView rightExpandableList = null;
	/**
	 * Filled by LoadRightMenuItems from the first cached menu. It must be set before the adapter
	 * is built.
	 */
	private HashMap<String, List<DynamicElement>> rightMenuItems;
	/**
	 * This is static so that closeMenu can reach the most recently created menu from the adapter.
	 * It is cleared when that activity is destroyed.
	 */
	private static ImageView closeBtn;
	private LinearLayout.LayoutParams params;
	private RelativeLayout lay;
	/**
	 * The horizontal distance moved since the last position the panel was shifted to.
	 */
	private int moveX;
	/**
	 * The raw screen X where the panel was last moved. It is advanced by each applied step, so
	 * every move event measures only the new distance.
	 */
	private int rawX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rightmenu);
		lay = (RelativeLayout) findViewById(R.id.rightmenu);
		closeBtn = (ImageView) findViewById(R.id.finish_right);
		rightExpandableList = (ExpandableListView)findViewById(R.id.rightlist);
		rightExpandableList.setDividerHeight(0);
		rightExpandableList.setGroupIndicator(null);
		rightExpandableList.setClickable(true);
		// Must run before the adapter is created, because it fills rightMenuItems and adds the
		// title header.
		setGroupParents();
		// Assumes the launching intent carries extras. With "initializeImages" set, the tray
		// pauses for one second and then finishes.
		endThisActivity();
		
		final MyExpandableAdapter adapter = new MyExpandableAdapter(this, rightMenuItems);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		adapter.setInflater(inflater, this);

		rightExpandableList.setAdapter(adapter);
		rightExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {				
				// The adapter decides whether the tap expands the group or launches something.
				return adapter.onGroupClick(v, groupPosition);	
			}
		});
		rightExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
	        @Override
	        public void onGroupExpand(int groupPosition) {
	            // Collapses every other group, so at most one group is expanded at a time.
	            int len = adapter.getGroupCount();
	        	for (int i = 0; i < len; i++) {
	        		if ( i != groupPosition) {
	        			rightExpandableList.collapseGroup(i);
	        		}	        	
	            }
	        }
        });
		
		Animation animationSlideInLeft = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
		lay.startAnimation(animationSlideInLeft);

		// LayoutParams are read only after the first layout pass. Until then params is null, and
		// the drag handling below ignores touches.
		lay.post(new Runnable() {
			@Override
			public void run() {
				params = (LinearLayout.LayoutParams) lay.getLayoutParams();
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.right_to_left, R.anim.slide_out_right);
			}
		});

		lay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moveX = 0;
					rawX = (int) event.getRawX();
					break;

				case MotionEvent.ACTION_MOVE:
					// Rightward drags of more than 5 px move the panel right by the same amount on
					// both margins.
					moveX = (int) (event.getRawX() - rawX);
					if (params != null) {
						if (moveX > 5) {
							params.leftMargin += moveX;
							params.rightMargin -= moveX;
							lay.setLayoutParams(params);
							rawX += moveX;
						} else if (moveX < 0) {
							// Leftward drags apply only while the right margin stays at or below
							// zero. For example, rightMargin -100 with moveX -30 gives -70 and is
							// applied, but rightMargin 0 would give 30 and is ignored, so the
							// panel never passes its resting place.
							if (params.rightMargin - moveX <= 0) {
								params.leftMargin += moveX;
								params.rightMargin -= moveX;
								lay.setLayoutParams(params);
								rawX += moveX;
							}
						}
					}
					break;

				case MotionEvent.ACTION_UP:
					if (params != null) {
						// Finishes when the panel has been dragged past half its width, for
						// example rightMargin -300 or less on a 600 px panel. A tap without
						// movement leaves rightMargin at 0 and also closes the tray. Any other
						// release snaps the panel back.
						if (params.rightMargin == 0 || params.rightMargin <= -lay.getWidth() / 2) {
							finish();
							overridePendingTransition(R.anim.right_to_left, R.anim.slide_out_right);

						} else {
							params.leftMargin = 0;
							params.rightMargin = 0;
							lay.setLayoutParams(params);
						}
					}
					break;

				default:
					break;
				}
				return true;
			}
		});

	}

	public void setGroupParents() {
		String pageUuid = GeneralActivity.getContentPageUuid();
				
			if( pageUuid != null){
				try {
					// get() blocks until the background load has finished, so the cached menus and
					// rightMenuItems are ready when the checks below run.
					new LoadRightMenuItems().execute(pageUuid).get();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} catch (ExecutionException e1) {
					e1.printStackTrace();
				}
				
				if (TC2Application.rightMenus != null) {
					if (TC2Application.rightMenus.size() == 0) {
						Toast.makeText(getApplicationContext(), "Currently, no menus defined.", Toast.LENGTH_LONG).show();
						
					} else {
						String menuTitle = TC2Application.rightMenus.get(0).getTitle();
						menuTitle = menuTitle.toUpperCase();
						TextView textTitle = new TextView(this);
						textTitle.setText(menuTitle);
						textTitle.setPadding(0, 10, 0, 10);
						textTitle.setTextSize(15);
						textTitle.setGravity(Gravity.CENTER);
						// The font path comes from a string resource and is loaded from the app's
						// assets.
						String fonturl = TC2Application.getAppContext().getResources().getString(R.string.custom_font_1);
						Typeface myTypeface= Typeface.createFromAsset(this.getAssets(),fonturl);
						textTitle.setTextColor(Color.WHITE);
						textTitle.setTypeface(myTypeface);
						rightExpandableList.addHeaderView(textTitle);
					}		
				}	
			}
	}	
	
	class LoadRightMenuItems extends AsyncTask<String, Void, Void> {

		private Exception ex;
		CustomProgressDialog progressDialog = new CustomProgressDialog(TC2Application
				.getAppContext(),R.style.BrambletonProgressDialogTheme);
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			SQLiteDatabase db = null;
			// The app-wide cache is reused unchanged whenever it is already set, whatever page
			// uuid is passed. The database is opened only when nothing is cached yet.
			if (rightMenuItems == null) {
				try {
					if (TC2Application.rightMenus == null) {
						// The database file name is formed by replacing "?" with the stored last
						// property uuid.
						db = TC2Application.getStorage().getDatabase(GalbenixStorageImpl.DBType.PROPERTY_DETAILS.filename
								.replace("?", TC2Application.client.getStorage().getLastPropertyUuid()));
						TC2Application.rightMenus = TC2DBUtils.loadPageMenus(db, params[0], "1");
					}
					// Get the key/values from the arraylist
					if (TC2Application.rightMenus != null && TC2Application.rightMenus.size() > 0) {
						rightMenuItems = TC2Application.rightMenus.get(0).getMenuItems();
					}
				} catch (Exception ex) {
					this.ex = ex;
					ex.printStackTrace();
				} finally {
					// The finally block closes the database whether loading succeeded or threw.
					if (db != null && db.isOpen()) {
						db.close();
					}
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
	
	
	private void endThisActivity(){
		Bundle bundle = getIntent().getExtras();
		boolean val = bundle.getBoolean("initializeImages");
		if(val) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			finish();
		}
	}
	
	/**
	 * Clicks the close button of the most recent tray, which runs its finish listener. It does
	 * nothing when no tray is open.
	 */
	public static void closeMenu(){
		if(closeBtn != null){
			closeBtn.performClick();	
		}
	}
	
	@Override
	protected void onDestroy() {
		if(rightExpandableList != null ){
			rightExpandableList.clearAnimation();
			rightExpandableList.destroyDrawingCache();
			rightExpandableList.invalidate();
			rightExpandableList = null;
		}
		// The static reference is cleared only if it still points to this activity's button, so a
		// newer tray that is already open stays reachable.
		if (closeBtn != null && closeBtn == findViewById(R.id.finish_right)) {
			closeBtn = null;
		}
		System.runFinalization();
        System.gc();
		super.onDestroy();
	}
}
