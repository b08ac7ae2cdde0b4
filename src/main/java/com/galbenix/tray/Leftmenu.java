/*
 * Slide-in side menu. It loads the current content page's menus, shows the items of the first menu
 * in an expandable list, and closes through the close button, the static closeMenu, or a leftward
 * swipe. setGroupParents must run before the adapter is built, because it waits for
 * LoadLeftMenuItems to fill leftMenuItems. Loaded menus are cached in TC2Application.leftMenus, so
 * the database is read only while that cache is null.
 */
package com.galbenix.tray;

import android.app.Activity;
import android.content.Context;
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
import com.galbenix.ui.GeneralActivity;
import com.galbenix.webservice.TC2DBUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class Leftmenu extends Activity {

	/**
	 * Filled by LoadLeftMenuItems; it stays null when no page uuid is set or no menus exist, and
	 * the adapter is then built with null.
	 */
	public HashMap<String, List<DynamicElement>> leftMenuItems;
	private ExpandableListView leftExpandableList = null;
	private LinearLayout.LayoutParams params;
	/**
	 * Set from the launching intent's extras in endThisActivity.
	 */
	public static String SEARCH_PAGE_TITLE = "";
	private RelativeLayout lay;
	/**
	 * Static so that closeMenu can reach the open menu from elsewhere; onDestroy clears it only if
	 * it belongs to the instance being destroyed.
	 */
	private static ImageView closeBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leftmenu);
		lay = (RelativeLayout) findViewById(R.id.leftmenu);
		closeBtn = (ImageView) findViewById(R.id.finish_left);
		leftExpandableList = (ExpandableListView) findViewById(R.id.leftlist);
		leftExpandableList.setDividerHeight(0); 
		leftExpandableList.setGroupIndicator(null);
		leftExpandableList.setClickable(true);
		
		setGroupParents();
		// Finishes the activity early when the intent asks for image initialization.
		endThisActivity();

		final MyExpandableAdapter adapter = new MyExpandableAdapter(this, leftMenuItems);
		
		adapter.setInflater((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), this);		
		leftExpandableList.setAdapter(adapter);
	    
		leftExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return adapter.onGroupClick(v, groupPosition);
			}
		});
		
		// keep only one group expanded at a time
		leftExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				int len = adapter.getGroupCount();
				for (int i = 0; i < len; i++) {
					if (i != groupPosition) {
						leftExpandableList.collapseGroup(i);
					}
				}
			}
		});
		
		
		Animation animationSlideInRight = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
		lay.startAnimation(animationSlideInRight);
		
		// Runs after the layout pass, so the parameters read here are the ones the parent
		// assigned. The cast requires the parent to be a LinearLayout.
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
				overridePendingTransition(R.anim.left_to_right, R.anim.slide_out_left);
			}
		});
		
		// swipe the menu to the left to close it
		lay.setOnTouchListener(new View.OnTouchListener() {
			// Raw x position from which the next drag step is measured; moveX is the step just
			// computed.
			private int rawX;
			private int moveX;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moveX = 0;
					rawX = (int) event.getRawX();
					break;
				case MotionEvent.ACTION_MOVE:
					// If the posted runnable has not set params yet, the first move creates
					// default ones and this event is not applied.
					if (params == null) {
						params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(5, 0, 5, 0);
					} else {
						// Example: pressing at raw x 300 and moving to 280 gives moveX -20. The
						// margins shift by 20 and rawX becomes 280. Leftward steps of 5 pixels or
						// less leave rawX unchanged, so they add up until they pass the threshold.
						moveX = (int) (event.getRawX() - rawX);
						
						if (moveX < -5) {
							params.leftMargin += moveX;
							params.rightMargin -= moveX;
							lay.setLayoutParams(params);
							rawX += moveX;
						} else if(moveX > 0){
							// Rightward drags apply only while the left margin stays at or below
							// 0, so the menu never moves right of its home spot. For example, a
							// margin of -10 and a move of +15 is ignored.
							if ((params.leftMargin + moveX) <= 0) {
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
						// Example: with a width of 600, a left margin of -300 or less closes the
						// menu, while -200 snaps back to 0. A margin of exactly 0, such as a tap
						// without dragging, also closes it.
						if (params.leftMargin == 0 || params.leftMargin <= -(lay.getWidth()/2)) {
							finish();
							overridePendingTransition(R.anim.left_to_right, R.anim.slide_out_left);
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
				
				// Returning true consumes every event, so the layout keeps receiving the rest of
				// the gesture.
				return true;
			}
		});
	}

	/**
	 * Blocks until LoadLeftMenuItems finishes, then adds a header with the first menu's
	 * upper-cased title, or shows a toast when the list is empty. An interruption or a loading
	 * failure is only printed, and the method carries on with whatever TC2Application.leftMenus
	 * holds.
	 */
	public void setGroupParents() {
		final String pageUuid = GeneralActivity.getContentPageUuid();
		if(pageUuid != null) {
			try {
				new LoadLeftMenuItems().execute(pageUuid).get();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (ExecutionException e1) {
				e1.printStackTrace();
			}

			if (TC2Application.leftMenus!=null) {
				if(TC2Application.leftMenus.size() == 0) {
					Toast.makeText(getApplicationContext(),"Currently, no menus defined.",Toast.LENGTH_LONG).show();
				} else {
						
					//generate left side menu header items
					String menuTitle = TC2Application.leftMenus.get(0).getTitle().toUpperCase();
					TextView textTitle = new TextView(Leftmenu.this);
					textTitle.setText(menuTitle);
					int headerHeight = Leftmenu.this.getResources().getDimensionPixelSize(R.dimen.header_height);
					// The same header_height value pads both the top and bottom of the title.
					textTitle.setPadding(0, headerHeight, 0, headerHeight);
					textTitle.setTextSize(15.0f);
					textTitle.setGravity(Gravity.CENTER);

					// Added as a non-selectable header before onCreate sets the adapter.
					leftExpandableList.addHeaderView(textTitle, null, false);

					Typeface myTypeface = Typeface.createFromAsset(this.getAssets(), TC2Application.getAppContext().getResources().getString(R.string.custom_font_1));
					textTitle.setTextColor(Color.WHITE);
					textTitle.setTypeface(myTypeface);
				}
			}
		}
	}

	private void endThisActivity() {
		Bundle b = this.getIntent().getExtras();
		// The launching intent must carry extras, because b is used without a null check.
		SEARCH_PAGE_TITLE = b.getString("");
		boolean isInitializing = b.getBoolean("initializeImages");
		if(isInitializing)
		{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			finish();
		}
	}
	
	/**
	 * Simulates a tap on the current menu's close button, which finishes it with the slide-out
	 * animation; it does nothing when no menu is alive.
	 */
	public static void closeMenu() {
		if (closeBtn != null) {
			closeBtn.performClick();
		}
	}
	

	@Override
	protected void onDestroy() {
		if (leftExpandableList != null) {
			leftExpandableList.clearAnimation();
			leftExpandableList.destroyDrawingCache();
			leftExpandableList.invalidate();
			leftExpandableList = null;
		}
		
		// Cleared only when the button belongs to this instance, so a menu opened later keeps its
		// reference.
		if (closeBtn != null && closeBtn.getContext() == this) {
			closeBtn = null;
		}
		
		System.runFinalization();
		System.gc();
		super.onDestroy();
		
	}
	
	/*
	 * Load left menu objects on async task.
	 */
	class LoadLeftMenuItems extends AsyncTask<String, Void, Void> {
		/**
		 * Holds the exception caught while loading menus.
		 */
		private Exception ex;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * args[0] is the content page uuid passed from setGroupParents.
		 */
		@Override
		protected Void doInBackground(String... args) {
			SQLiteDatabase db = null;
			
			//menus already loaded into TC2Application.leftMenus are reused;
			//the database is only read when nothing has been loaded yet
			if(leftMenuItems == null) {
				
				try {
					if(TC2Application.leftMenus == null) {
						// Opens the property-details database of the last stored property to read
						// its page menus.
						db = TC2Application.getStorage().getDatabase(GalbenixStorageImpl.DBType.PROPERTY_DETAILS.filename.replace("?", TC2Application.client.getStorage().getLastPropertyUuid()));
						TC2Application.leftMenus = TC2DBUtils.loadPageMenus(db, args[0], "0"); 
					}
					
					// only the first menu is used
					if ( TC2Application.leftMenus != null){
						if ( TC2Application.leftMenus.size() > 0 )
							leftMenuItems = TC2Application.leftMenus.get(0).getMenuItems();
					}
				} catch (Exception e) {
					ex=e;
					e.printStackTrace();
				} finally {
					// The finally block closes the database whether or not loading succeeded.
					if (db != null && db.isOpen())
						db.close();
				}
				
			}
			return null;
		} // end DoInBackground

		@Override
		protected void onPostExecute(Void resultObj) {
			
		}
	} // end LoadLeftMenuItems
	
}
