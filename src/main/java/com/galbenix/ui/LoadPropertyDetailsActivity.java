/*
 * Shows a loading screen for one property: an endlessly auto-scrolling strip of icon buttons, a
 * progress bar and a text label. onCreate builds the strip, reads the property name and UUID from
 * the intent and starts LoadPropertyTask. Its listener keeps the returned details and, when they
 * have pages, hands them to the application and starts LoadImages, which pre-caches every image
 * URL that storage lists for the UUID. Progress reads 10 when the task starts and 20 when it
 * completes, then rises with files cached, and is full when caching ends. Once caching ends, the
 * app either restarts with the new UUID saved or shows the homepage.
 */
package com.galbenix.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.PropertyDetails;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.task.LoadPropertyTask;
import com.galbenix.task.TaskListener;
import com.galbenix.ui.adapter.DynamicPageConverter;
import com.galbenix.ui.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoadPropertyDetailsActivity extends DynamicPageActivity {

	public static String EXTRA_CENTERNAME = "Center_Name";
	public static String EXTRA_UUID = "Uuid";

	private ArrayList<DynamicPage> pages;

	private PropertyDetails propertyDetails;

	private String propertyName, propertyUuid;

	private DynamicPageActivity mActivity;

	private TimerTask scrollerSchedule;

	private int scrollMax = 15;
	private int scrollPos = 0;
	private HorizontalScrollView horizontalScrollview;
	private LinearLayout horizontalOuterLayout;
	/**
	 * Button tag values are indexes into imageNameArray, set in addImagesToView.
	 */
	@SuppressWarnings("unused")
	private Button clickedButton = null;
	private Timer scrollTimer = null;
	@SuppressWarnings("unused")
	private Timer clickTimer = null;
	@SuppressWarnings("unused")
	private Timer faceTimer = null;
	@SuppressWarnings("unused")
	private Boolean isFaceDown = true;

	private String[] nameArray = { "download_icon_home", "download_icon_concierge", "download_icon_map", "download_icon_offers",
			"download_icon_movies", "download_icon_dining", "download_icon_social", "download_icon_stores" };
	private String[] imageNameArray = { "download_icon_home", "download_icon_concierge", "download_icon_map", "download_icon_offers",
			"download_icon_movies", "download_icon_dining", "download_icon_social", "download_icon_stores" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// An OutOfMemoryError during setup is printed and followed by a request for finalization
		// and garbage collection; setup is not retried.
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.property_details);
			horizontalScrollview = (HorizontalScrollView) findViewById(R.id.horizontal_scrollview);
			horizontalOuterLayout = (LinearLayout) findViewById(R.id.images_layout);
			horizontalScrollview.setHorizontalScrollBarEnabled(false);
			addImagesToView();
			mActivity = this;
			loadExtras();
			pbCacheImages = (ProgressBar) findViewById(R.id.progress_bar);
			TextView centerNameTV = (TextView) findViewById(R.id.center_name);
			tvAllFiles = (TextView) findViewById(R.id.text_all_files);
			centerNameTV.setText(propertyName + "...");
			loadData();
		} catch (OutOfMemoryError er) {
			er.printStackTrace();
			System.runFinalization();
			System.gc();
			
		}

		ViewTreeObserver vto = horizontalOuterLayout.getViewTreeObserver();
		// Measured widths are only known after layout, so the scroll limit is computed and
		// scrolling started on the first global layout; the listener then removes itself so this
		// runs once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				horizontalOuterLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				getScrollMaxAmount();
				startAutoScrolling();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and does nothing on this screen; every other key goes to the
		// superclass.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void loadExtras() {
		Intent i = getIntent();
		// The name falls back to the app name string; the UUID falls back to a "propertyUuid"
		// extra, which may also be absent.
		propertyName = i.hasExtra(EXTRA_CENTERNAME) ? i.getStringExtra(EXTRA_CENTERNAME) : getString(R.string.app_name);
		propertyUuid = i.hasExtra(EXTRA_UUID) ? i.getStringExtra(EXTRA_UUID) : i.getStringExtra("propertyUuid");
	}

	private void loadData() {
		LoadPropertyTask propertyTask = new LoadPropertyTask(mActivity, new TaskListener<PropertyDetails>() {

			@Override
			public void onComplete(PropertyDetails propertyDetail) {
				propertyDetails = propertyDetail;
				if (propertyDetail != null) {
					saveString(propertyName);
					pages = propertyDetails.getPages();
					if (pages != null) {
						if (!pages.isEmpty()) {
							loadImage();
						}
					}
				}
				
				// Cancelling the task stops the auto-scroll ticks if they have started.
				if (scrollerSchedule != null) {
					scrollerSchedule.cancel();
					scrollerSchedule = null;
				}
				tvAllFiles.setText("20%");
				pbCacheImages.setProgress(20);
			}

		});
		propertyTask.execute(propertyUuid);
		tvAllFiles.setText("10%");
		pbCacheImages.setProgress(10);
	}

	protected void loadImage() {

		getTC2Application().setAllPropertyPages(pages);
		LoadImages preCachingImage = new LoadImages(pages);
		preCachingImage.execute();
	}

	/**
	 * commit writes the preference synchronously before returning.
	 */
	private void saveString(String strProperty) {
		SharedPreferences pref = getSharedPreferences("smpkmall", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("CENTERNAME", strProperty);
		editor.commit();
	}

	protected void getScrollMaxAmount() {
		// Example: a measured strip width of 1200 gives a scroll limit of 721; until this first
		// runs, the limit is the initial 15.
		int actualWidth = (horizontalOuterLayout.getMeasuredWidth() - 479);
		scrollMax = actualWidth;
	}

	protected void startAutoScrolling() {
		// The null check means only one Timer is ever created per instance, even if this is called
		// again.
		if (scrollTimer == null) {
			scrollTimer = new Timer();
			final Runnable Timer_Tick = new Runnable() {
				public void run() {
					moveScrollView();
				}
			};
			if (scrollerSchedule != null) {
				scrollerSchedule.cancel();
				scrollerSchedule = null;
			}
			// Timer runs tasks on its own thread, so each tick posts moveScrollView to the UI
			// thread, where views may be touched; ticks start at once and repeat every 100 ms.
			scrollerSchedule = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(Timer_Tick);
				}
			};
			scrollTimer.schedule(scrollerSchedule, 0, 100);
		}
	}

	public void addImagesToView() {

		for (int i = 0; i < imageNameArray.length; i++) {
			Button imageButton = new Button(this);
			// A missing name gives id 0, getDrawable then throws, and that icon is skipped.
			int imageResourceId = getResources().getIdentifier(imageNameArray[i], "drawable", getPackageName());
			Drawable image = null;
			try {
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable(imageResourceId);
				image = d;
			} catch (Exception ex) {
			}
			if (image != null) {
				imageButton.setBackgroundDrawable(image);
				imageButton.setTag(i);
				// Each button takes the drawable's intrinsic size, with 25-pixel top and bottom
				// margins.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(image.getIntrinsicWidth(), image.getIntrinsicHeight());
				params.setMargins(0, 25, 0, 25);
				imageButton.setLayoutParams(params);
				horizontalOuterLayout.addView(imageButton);
			}
		}
	}

	public void moveScrollView() {
		// Moves one pixel per tick from the current position, so manual scrolling is picked up.
		// Example: scrollX 720 with limit 721 gives 721, which wraps to 0 and re-measures the
		// limit.
		scrollPos = (int) (horizontalScrollview.getScrollX() + 1.0);
		if (scrollPos >= scrollMax) {
			scrollPos = 0;
			getScrollMaxAmount();
		}
		horizontalScrollview.scrollTo(scrollPos, 0);
	}

	/**
	 * Static, so these views are shared across instances; onCreate sets them and both the task
	 * listener and LoadImages write to them.
	 */
	public static ProgressBar pbCacheImages;
	public static TextView tvAllFiles;

	class LoadImages extends AsyncTask<Void, Void, Void> {

		private String messageAllFiles = "File %d of %d (%d of %d kB)";
		private int loadedFiles = 0;
		private int loadedSize = 0;
		private int totalSize;

		private int countFiles;

		public LoadImages(List<DynamicPage> pages) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			GalbenixStorage storage = TC2Application.getStorage();
			Map<String, Integer> urlImageMap = storage.getPreCachingUrl(propertyUuid);

			countFiles = urlImageMap.size();
			totalSize = getTotalSize(urlImageMap);

			// publishProgress runs before each file is cached, so each update shows the files
			// finished before the current one and never the last one; an empty map never
			// publishes, so there is no division by zero.
			for (Map.Entry<String, Integer> item : urlImageMap.entrySet()) {
				String urlImage = item.getKey();
				publishProgress();
				ImageLoaderHelper.preCacheImage(urlImage);
				loadedFiles++;
				loadedSize += item.getValue();
			}
			return null;
		}

		/**
		 * Sums the per-URL sizes, which are shown divided by 1024 as kB.
		 */
		private int getTotalSize(Map<String, Integer> urlImageMap) {
			int result = 0;
			for (Map.Entry<String, Integer> item : urlImageMap.entrySet()) {
				result += item.getValue();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			tvAllFiles.setText(String.format(messageAllFiles, loadedFiles, countFiles, loadedSize / 1024, totalSize / 1024));
			// Caching fills the band from 20 to 100 with integer division. Example: 1 of 3 files
			// gives 80 / 3 = 26, plus 20, so 46.
			pbCacheImages.setProgress(loadedFiles * 80 / countFiles + 20);
		}

		@Override
		protected void onPostExecute(Void result) {
			pbCacheImages.setProgress(pbCacheImages.getMax());
			tvAllFiles.setText("Complete");
			Log.d("LoadPropertyDetailsActivity", "@@@@@@ loadImages");
			if (propertyDetails != null) {
				TC2Application app = (TC2Application) mActivity.getApplication();
				GalbenixStorage storage = TC2Application.getStorage();
				String uuid = propertyDetails.getPropertyUuid();
				// An already stored last UUID leads to a full restart with the new property;
				// otherwise the homepage is shown directly without a restart.
				if (storage.getLastPropertyUuid() != null) {
					ArrayList<DynamicPage> dynamicPages = new ArrayList<DynamicPage>(propertyDetails.getPages());
					app.setInProperty(true);
					storage.setLastPropertyUuid(uuid);
					storage.addRecentPropertyUuid(uuid);

					app.setAllPropertyPages(dynamicPages);

					// Save the new propertyUuid for use after the restart
					SharedPreferences pref = getSharedPreferences("smpkmall", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("TEMP_PROP_UUID_COMPAT", uuid);
					editor.commit();

					Log.d("Restarting app with  uuid: ", uuid);

					app.restart(LoadPropertyDetailsActivity.this);
				} else {
					DynamicPageConverter dynamicPageConverter = new DynamicPageConverter(mActivity, null, null, null);
					dynamicPageConverter.showHomepage(propertyDetails);
				}
			}
		}
	}
}
