/*
 * Runs a four-page profile setup carousel where the user marks favorite stores, moves favorites
 * into a subscription strip by tap or drag, picks interests and enters a name and email. On start
 * it reads the stored store IDs for the last property, fetching the directory first through
 * DataLoader when none are stored; UITask then builds the lists in the background and updateUI
 * wires the grids and the pager. listFavStores, listSubscriptions, the strip's child views and
 * strSubscriptions are kept in step, and the string is saved to shared preferences after each
 * change. Finish, or leaving while finishing, sends the sign-up and then syncs preferences to the
 * web service.
 */
package com.ixnedor.ui.profile;

import android.content.ClipData;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.utils.PrefUtils;
import com.ixnedor.utils.PrefUtils.FavoriteType;
import com.ixnedor.utils.Utils;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixClientImpl;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.webservice.WebServiceStub;
import com.squareup.picasso.Picasso;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Also the click listener for Back, Skip and Finish; onClick tells them apart by view ID.
 */
public class ProfileSettingsActivity extends DefaultGeneralActivity implements
		OnClickListener {
	private GalbenixClientImpl client;
	private TC2Application app;
	private ProfileSettingsActivity mActivity;

	private MyProfileInterest viewInterests;
	private MyProfileSignUp viewSignUp;

	private ViewPager mCarouselProfile;
	private CarouselAdapter mAdapter;

	private TextView tvHeader, tvHeaderProfile;

	private RadioGroup rgCarouselDots;
	private LinearLayout llCarousel;

	private ImageView ivBack, ivSkip, ivFinish, ivHeader;

	private CheckBox is13;
	private RelativeLayout ll_signup;

	private GalbenixStorage storage;

	/**
	 * Page to open first, read from the POSITION extra; getInt gives 0 when the extra is absent.
	 */
	private int visiblePosition;

	private GridView gvFavStores, gvStores;

	private List<String> listDirectoryIDs;

	private String propertyUUID;

	/**
	 * listStores holds every directory item of the property, and loadData puts each favorite into
	 * one of listFavStores or listSubscriptions, depending on whether its ID is in
	 * strSubscriptions.
	 */
	private List<DirectoryItem> listFavStores, listStores, listSubscriptions;

	/**
	 * Screen width in pixels, used by StoresAdapter to size each grid cell to about a third of it.
	 */
	private int mDeviceWidth;

	public static final String POSITION = "POSITION";
	/**
	 * Edge in pixels to which Picasso resizes store images, both in the grids and in the
	 * subscription strip.
	 */
	private static final int MAX_GRID_IMAGE_SIZE = 150;
	/**
	 * Values for EmailSignUpTask.what; onClick and onDestroy pick UPDATE_USER when a user UUID is
	 * saved in preferences, CREATE_USER otherwise.
	 */
	private static final int UPDATE_USER = 1;
	private static final int CREATE_USER = 0;
	// Set when Finish starts the sign-up, so onDestroy does not send it again.
	private boolean signUpSent;

	/**
	 * Item and view of the drag in progress, set only when startDrag succeeds, and read by the
	 * drop handlers to move the item and show the view again.
	 */
	private DirectoryItem selDragItem;
	private View selDragView;

	/**
	 * Carousel page last shown by updateHeader; StoresAdapter.refresh reads it to choose between
	 * the skip and next images.
	 */
	private int positionPage;
	/**
	 * Where the current drag started: true for a subscription chip, false for a favorites grid
	 * cell. The drop handlers use it to decide which way to move the item, so each drag start must
	 * set it.
	 */
	private boolean isSubscription;
	private View mRootView;
	private HorizontalScrollView hsSubscriptions;
	private LinearLayout llSubscHeader;
	private LinearLayout llSubscriptions;
	/**
	 * Subscribed store IDs, each followed by a comma, for example 12,34, with the trailing comma.
	 * The same string is stored under PROFILE_SUBSCRIPTIONS and sent to the web service by
	 * SyncPreferencesTask.
	 */
	private String strSubscriptions = "";

	/**
	 * Drop areas tested by the listener in setDragListener, in the coordinate frame of mRootView.
	 */
	private Rect rectSubscriptions = new Rect();
	private Rect rectFavStores = new Rect();

	/**
	 * Name of the private shared preferences file that holds all the PROFILE_ keys below.
	 */
	public static final String PREF_NAME = "PROFILE_DATA";
	public static final String PROFILE_FAV_STORES = "PROFILE_FAV_STORES";
	public static final String PROFILE_SUBSCRIPTIONS = "PROFILE_SUBSCRIPTIONS";
	public static final String PROFILE_INTERESTS = "PROFILE_INTERESTS";
	public static final String PROFILE_ARE_YOU_13 = "PROFILE_ARE_YOU_13";

	public static final String PROFILE_FIRST_NAME = "PROFILE_FIRST_NAME";
	public static final String PROFILE_LAST_NAME = "PROFILE_LAST_NAME";
	public static final String PROFILE_EMAIL = "PROFILE_EMAIL";
	public static final String PROFILE_USER_UUID = "PROFILE_USER_UUID";

	/**
	 * Shared by every handler that saves subscriptions or sign-up fields; each putString in this
	 * class is followed by commit.
	 */
	public SharedPreferences pref;
	public Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.profile_settings);

		mActivity = this;

		tvMainTitle.setText(getString(R.string.MyProfile));

		mDeviceWidth = getWindowManager().getDefaultDisplay().getWidth();

		storage = TC2Application.getStorage();
		propertyUUID = storage.getLastPropertyUuid();
		client = (GalbenixClientImpl) mActivity.getTC2Application()
				.getClient();

		pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		editor = pref.edit();

		// Read before any loading, so loadData can sort favorites into subscribed and plain ones.
		strSubscriptions = pref.getString(PROFILE_SUBSCRIPTIONS, "");

		// loadExtras reads the intent's bundle, so the launcher must supply one. initViews runs
		// before listFavStores and listStores exist, so both grid adapters start with null lists
		// and show nothing until updateUI refreshes them.
		loadExtras();
		initViews();

		listFavStores = new ArrayList<DirectoryItem>();
		listSubscriptions = new ArrayList<DirectoryItem>();

		listDirectoryIDs = storage
				.getDistinctDirectoryIDs(propertyUUID);

		// With no stored directory for the property, DataLoader fetches it and starts UITask
		// itself once it succeeds; otherwise UITask builds the lists at once.
		if (listDirectoryIDs.size() == 0)
			new DataLoader().execute();
		else
			new UITask().execute();

		app = (TC2Application) mActivity.getApplicationContext();
		TC2Application.trackScreen("PROFILE");
	}

	/**
	 * Runs on UITask's background thread. Each stored ID is looked up and added to listStores;
	 * favorites are marked and then split between listSubscriptions and listFavStores by the
	 * subscription string.
	 */
	private void loadData() {
		if (listDirectoryIDs.size() > 0) {

			listStores = new ArrayList<DirectoryItem>();
			
			for (final String id : listDirectoryIDs) {
				boolean isSubscriprion = false;
				
				final DirectoryItem item = storage
						.getDirectoryByDirectoryId(propertyUUID, id);

				if (PrefUtils.hasFavorite(this, item.getId(),
						FavoriteType.STORE)) {
					item.setFavourite(true);
					// An ID counts as subscribed when it appears between commas or at the very
					// start. With 12,34, the ID 34 matches through ,34, and 12 through index 0,
					// while 4 matches neither, because 4, first appears at index 4.
					if (strSubscriptions.contains("," + item.getId() + ",")
							|| strSubscriptions.indexOf(item.getId() + ",") == 0) {
						listSubscriptions.add(item);
						isSubscriprion = true;
					} else {
						listFavStores.add(item);
					}
				}
				
				listStores.add(item);
				
				if (isSubscriprion) {
					// The chip is inflated and added to llSubscriptions on the main thread, since
					// this loop runs in the background. Posts run in the order the items join
					// listSubscriptions, which the removal code relies on when it removes the view
					// at the item's list index.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							getSubscriptionView(item);
						}
					});
				}
			}
		}
	}

	private void loadExtras() {
		Bundle extras = getIntent().getExtras();

		visiblePosition = extras.getInt(POSITION);
	}

	/**
	 * Looks up the layout views, builds the pager and both grids in code, sets fonts and registers
	 * the listeners that need no data. The grids' item clicks and the pager adapter are attached
	 * later, in updateUI.
	 */
	private void initViews() {
		rgCarouselDots = (RadioGroup) findViewById(R.id.rgCarouselDots);
		// The pager is created in code and added to llCarousel to fill it, rather than inflated
		// from the layout.
		mCarouselProfile = new ViewPager(this, null);
		llCarousel = (LinearLayout) findViewById(R.id.llCarousel);
		ivHeader = (ImageView) findViewById(R.id.ivHeader);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		tvHeader.setTypeface(TC2Application.get(getApplicationContext(),
				"ProximaNovaA-Regular.otf"), Typeface.NORMAL);
		hsSubscriptions = (HorizontalScrollView) findViewById(R.id.hsSubscriptions);
		llSubscriptions = (LinearLayout) findViewById(R.id.llSubscriptions);

		tvHeaderProfile = (TextView) findViewById(R.id.tvHeaderProfile);
		tvHeaderProfile.setTypeface(TC2Application.get(getApplicationContext(),
				"ProximaNovaA-Regular.otf"), Typeface.NORMAL);
		llSubscHeader = (LinearLayout) findViewById(R.id.llSubscHeader);
		llCarousel.addView(mCarouselProfile, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ivSkip = (ImageView) findViewById(R.id.ivSkip);
		ivFinish = (ImageView) findViewById(R.id.ivFinish);

		ivBack = (ImageView) findViewById(R.id.ivBack);

		is13 = (CheckBox) findViewById(R.id.cbAge);

		ivSkip.setOnClickListener(this);
		ivFinish.setOnClickListener(this);

		ivBack.setOnClickListener(this);

		// Carousel pages 0 and 1: every store, and the favorites that are not subscribed. Both use
		// three columns.
		gvStores = new GridView(this);
		gvFavStores = new GridView(this);

		gvStores.setAdapter(new StoresAdapter(listStores, false));
		gvFavStores.setAdapter(new StoresAdapter(listFavStores, true));

		gvStores.setNumColumns(3);
		gvFavStores.setNumColumns(3);

		viewInterests = new MyProfileInterest(
				TC2Application.getAppContext(), this);
		viewSignUp = new MyProfileSignUp(TC2Application.getAppContext());

		viewSignUp.getCbYes().setTypeface(TC2Application.get(getApplicationContext(),
				"ProximaNovaA-Regular.otf"), Typeface.NORMAL);

		viewSignUp.getEtFirstName().setTypeface(TC2Application.get(getApplicationContext(), "Roboto-Light.ttf"), Typeface.NORMAL);
		viewSignUp.getEtLastName().setTypeface(TC2Application.get(getApplicationContext(), "Roboto-Light.ttf"), Typeface.NORMAL);
		viewSignUp.getEtEmail().setTypeface(TC2Application.get(getApplicationContext(), "Roboto-Light.ttf"), Typeface.NORMAL);

		ll_signup = (RelativeLayout) findViewById(R.id.rl_signup);


		TextView signup_header = (TextView)findViewById(R.id.tv_signup_header);
		signup_header.setTypeface(TC2Application.get(getApplicationContext(),
				"ProximaNovaA-Regular.otf"), Typeface.NORMAL);

		TextView signup_subheader = (TextView)findViewById(R.id.tv_signup_subheader);
		signup_subheader.setTypeface(TC2Application.get(getApplicationContext(),
				"ProximaNovaA-Regular.otf"), Typeface.NORMAL);

		// A long press on a favorite starts a drag toward the subscription strip; isSubscription
		// is set to false to mark that origin for the drop handlers.
		gvFavStores.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				isSubscription = false;

				ClipData data = ClipData.newPlainText("", "");
				view.isDrawingCacheEnabled();
				DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
						view);
				// The dragged cell is hidden and remembered only when the system accepted the
				// drag. The drop handler, or the drag's end without a drop, makes it visible again.
				boolean dragStarted = view.startDrag(data, shadowBuilder, view, 0);
				DirectoryItem item = (DirectoryItem) parent.getAdapter()
						.getItem(position);

				if (dragStarted) {
					view.setVisibility(View.INVISIBLE);
					selDragItem = item;
					selDragView = view;
				}

				return true;
			}
		});
		
		// llSubscHeader takes drops of favorites to subscribe them, llCarousel takes drops of
		// chips to unsubscribe them; MyDragListener tells the cases apart.
		llCarousel.setOnDragListener(new MyDragListener());
		llSubscHeader.setOnDragListener(new MyDragListener());
	}

	/**
	 * Runs on the main thread after loadData. refresh hands the adapters the lists built in the
	 * background; only then are the item clicks and the pager set up, so the start page shows
	 * filled grids.
	 */
	private void updateUI() {
		((StoresAdapter) gvStores.getAdapter()).refresh(listStores);
		((StoresAdapter) gvFavStores.getAdapter()).refresh(listFavStores);

		// Tapping a favorite subscribes it: the item moves from listFavStores to
		// listSubscriptions, gets a chip, and the string is saved.
		gvFavStores.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				DirectoryItem item = (DirectoryItem) parent.getAdapter()
						.getItem(position);
				listSubscriptions.add(item);
				// Appending the ID and a comma keeps the string comma-terminated: 12, plus 34
				// gives 12,34,.
				strSubscriptions = strSubscriptions + item.getId() + ",";

				getSubscriptionView(item);

				hsSubscriptions.setVisibility(View.VISIBLE);
				tvHeaderProfile.setVisibility(View.VISIBLE);
				ivHeader.setVisibility(View.GONE);

				listFavStores.remove(item);
				StoresAdapter adapter = (StoresAdapter) gvFavStores
						.getAdapter();

				adapter.refresh(listFavStores);
				scollGrdView();

				editor.putString(PROFILE_SUBSCRIPTIONS, strSubscriptions);
				editor.commit();

				// Re-renders page 1's header so the strip shows and Skip turns into Next now that
				// a chip exists.
				updateHeader(1);
			}
		});

		// Tapping any store toggles it as a favorite, saving the change through PrefUtils and
		// updating the heart mark on the tapped cell directly.
		gvStores.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				DirectoryItem item = (DirectoryItem) parent.getAdapter()
						.getItem(position);

				ImageView ivFavStore = (ImageView) view
						.findViewById(R.id.ivFavStore);

				StoresAdapter adapter;

				// Removing a favorite also unsubscribes it, so the item leaves the string,
				// listSubscriptions, the strip and listFavStores.
				if (item.isFavourite()) {
					ivFavStore.setVisibility(View.GONE);
					item.setFavourite(false);
					PrefUtils.deleteFavorite(ProfileSettingsActivity.this,
							item.getId(), FavoriteType.STORE);

					if (strSubscriptions.contains(item.getId() + ",")) {

						// Removing 34 from 12,34,56, replaces ,34, with one comma, giving 12,56,.
						// Removing 12, which starts the string, cuts off 12, and gives 34,56,.
						if (strSubscriptions.indexOf(item.getId() + ",") == 0) {
							strSubscriptions = strSubscriptions
									.substring((item.getId() + ",").length());
						} else {
							strSubscriptions = strSubscriptions.replace(","
									+ item.getId() + ",", ",");
						}

						editor.putString(PROFILE_SUBSCRIPTIONS,
								strSubscriptions);
						editor.commit();

						// The chip is removed at the same index as the list entry, relying on
						// chips and listSubscriptions being in the same order.
						for (int i = 0; i < listSubscriptions.size(); i++) {
							if (item.getId().equalsIgnoreCase(
									listSubscriptions.get(i).getId())) {
								listSubscriptions.remove(i);
								llSubscriptions.removeViewAt(i);
								break;
							}
						}
					}

					// Matched by ID ignoring case, not by object, so an equal item from another
					// list still counts.
					for (int i = 0; i < listFavStores.size(); i++) {
						if (item.getId().equalsIgnoreCase(
								listFavStores.get(i).getId())) {
							listFavStores.remove(i);
							break;
						}
					}
					adapter = (StoresAdapter) gvFavStores.getAdapter();
					adapter.refresh(listFavStores);
					scollGrdView();
				} else {
					ivFavStore.setVisibility(View.VISIBLE);
					item.setFavourite(true);
					PrefUtils.saveFavorite(ProfileSettingsActivity.this,
							item.getId(), FavoriteType.STORE);

					listFavStores.add(item);
					adapter = (StoresAdapter) gvFavStores.getAdapter();
					adapter.refresh(listFavStores);
					scollGrdView();
				}
			}
		});

		mAdapter = new CarouselAdapter();
		mCarouselProfile.setAdapter(mAdapter);
		// The page listener is attached only after this call, so the header and dots of the
		// opening page are set directly here.
		mCarouselProfile.setCurrentItem(visiblePosition);
		updateHeader(visiblePosition);
		updateDots(visiblePosition);

		mCarouselProfile.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// On the last page, Finish replaces Skip.
				if (position == mAdapter.getCount() - 1) {
					ivSkip.setVisibility(View.GONE);
					ivFinish.setVisibility(View.VISIBLE);
				}

				updateHeader(position);
				updateDots(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Back, Skip and Finish each report through recordButtonAction after acting, sending the
		// page now shown.
		WebService service = WebServiceStub.getInstance(getApplicationContext());

		switch (v.getId()) {
		case R.id.ivBack:

			// Back steps to the previous page, or on page 0 leaves the screen.
			if (mCarouselProfile.getCurrentItem() > 0) {
				mCarouselProfile.setCurrentItem(mCarouselProfile
						.getCurrentItem() - 1);
			} else {
				onBackPressed();
			}

			service.recordButtonAction(propertyUUID, "", "2",
					"item selected=" + mCarouselProfile.getCurrentItem());

			break;

		case R.id.ivSkip: // Next - Skip button

			// Pages run from 0 to 3, so Skip stops at the last page, where Finish replaces it.
			if (mCarouselProfile.getCurrentItem() < 3) {
				mCarouselProfile.setCurrentItem(mCarouselProfile
						.getCurrentItem() + 1);
			}

			service.recordButtonAction(propertyUUID, "", "2",
					"item selected=" + mCarouselProfile.getCurrentItem());

			break;
		case R.id.ivFinish:

			// Set before the task starts, because the task's onPostExecute calls finish and
			// onDestroy would otherwise send the sign-up a second time.
			signUpSent = true;
			if (pref.getString(PROFILE_USER_UUID, null) != null)
				new EmailSignUpTask(UPDATE_USER).execute((String) null);
			else
				new EmailSignUpTask(CREATE_USER).execute((String) null);

			service.recordButtonAction(propertyUUID,
					"",
					"2",
					"Calling 'EmailSignUpTask() to Create or Update User info.");
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the sign-up panel and buttons to their defaults, then shows the header views for the
	 * page and records it in positionPage; an unknown position gets only the reset.
	 */
	private void updateHeader(int position) {
		ll_signup.setVisibility(View.GONE);
		ivFinish.setVisibility(View.GONE);
		ivSkip.setVisibility(View.VISIBLE);

		switch (position) {
		case 0:
			tvHeader.setVisibility(View.VISIBLE);
			tvHeader.setText(R.string.select_favorites);
			hsSubscriptions.setVisibility(View.GONE);
			tvHeaderProfile.setVisibility(View.GONE);
			positionPage = 0;
			break;
		case 1:
			tvHeader.setText(R.string.tap_drag_stores_header);
			tvHeaderProfile.setText(R.string.tap_drag_stores);
			// The subscription strip and its heading show only when the strip holds at least one
			// chip; otherwise the plain header text shows.
			if (llSubscriptions.getChildCount() > 0) {
				tvHeaderProfile.setVisibility(View.VISIBLE);
				hsSubscriptions.setVisibility(View.VISIBLE);
				tvHeader.setVisibility(View.GONE);
			} else {
				tvHeader.setVisibility(View.VISIBLE);
				ivHeader.setVisibility(View.GONE);
				tvHeaderProfile.setVisibility(View.GONE);
			}

			positionPage = 1;

			// Skip image with no subscriptions, Next image once there is one.
			if (llSubscriptions.getChildCount() == 0)
				ivSkip.setBackgroundResource(R.drawable.profile_skip_button);
			else
				ivSkip.setBackgroundResource(R.drawable.profile_next_button);
			break;
		case 2:
			tvHeader.setVisibility(View.VISIBLE);
			tvHeader.setText(R.string.select_interests);
			hsSubscriptions.setVisibility(View.GONE);
			tvHeaderProfile.setVisibility(View.GONE);
			ivHeader.setVisibility(View.GONE);
			positionPage = 2;
			viewInterests.isInterestSelected();
			break;
		// Sign-up page: every header view is hidden, and the sign-up panel and Finish button are
		// shown.
		case 3:
			hsSubscriptions.setVisibility(View.GONE);
			tvHeaderProfile.setVisibility(View.GONE);
			tvHeader.setVisibility(View.GONE);
			ll_signup.setVisibility(View.VISIBLE);
			ivSkip.setVisibility(View.GONE);
			ivFinish.setVisibility(View.VISIBLE);
			positionPage = 3;
			break;
		default:
			break;
		}
	}

	/**
	 * rgCarouselDots must hold a radio button for each of the four pages; checking one in the
	 * group unchecks the others.
	 */
	private void updateDots(int position) {

		((RadioButton) rgCarouselDots.getChildAt(position)).setChecked(true);

		if (position == 3) {
			ivSkip.setVisibility(View.GONE);
			ivFinish.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Serves the four fixed pages from views built once in initViews. Each is added to the pager
	 * when instantiated and removed when destroyed, so the same view object is reused each time
	 * the page comes back.
	 */
	class CarouselAdapter extends PagerAdapter {

		private ArrayList<View> views = new ArrayList<View>();

		@Override
		public int getCount() {
			// Always four pages: all stores, favorites, interests, sign-up.
			return (4);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view.equals(object));
		}

		@Override
		public Object instantiateItem(View container, int position) {

			View convertView = null;

			switch (position) {
			case 0:
				convertView = gvStores;
				break;
			case 1:
				convertView = gvFavStores;
				break;
			case 2:
				convertView = viewInterests.getView();
				break;
			case 3:
				convertView = viewSignUp.getView();
				break;
			default:
				break;
			}

			((ViewPager) container).addView(convertView,
					mCarouselProfile.getWidth(), mCarouselProfile.getHeight());
			return (convertView);
		}

		/**
		 * Index in views, or POSITION_NONE for an object not in it, which makes the pager drop
		 * that page on notifyDataSetChanged.
		 */
		@Override
		public int getItemPosition(Object object) {
			int index = views.indexOf(object);

			if (index == -1)
				index = POSITION_NONE;
			return index;
		}

		/**
		 * These helpers edit the views list only; the four carousel pages come from
		 * instantiateItem.
		 */
		public int addView(View v) {
			return addView(v, views.size());
		}

		public int addView(View v, int position) {
			views.add(position, v);
			return position;
		}

		public int removeView(ViewPager pager, View v) {
			return removeView(pager, views.indexOf(v));
		}

		/**
		 * Removal is done between detaching and reattaching the adapter, so the pager is not
		 * attached while views changes.
		 */
		public int removeView(ViewPager pager, int position) {
			// Detach the adapter before dropping the view, then attach it again
			// so the pager rebuilds its pages.
			pager.setAdapter(null);
			views.remove(position);
			pager.setAdapter(this);

			return position;
		}

		public View getView(int position) {
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			Log.d("DESTROY", "destroying view at position " + position);

			View view = (View) object;
			((ViewPager) container).removeView(view);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

	}

	/**
	 * Grid adapter for store cells. isSubscription is true for the favorites grid, where the
	 * favorite mark stays hidden.
	 */
	class StoresAdapter extends BaseAdapter {
		@SuppressWarnings("unused")
		private static final String TAG = "StoresAdapter";
		private List<DirectoryItem> list;
		private boolean isSubscription;

		public StoresAdapter(List<DirectoryItem> list, boolean isSubscription) {

			this.list = list;
			this.isSubscription = isSubscription;
		}

		@Override
		public int getCount() {

			// A null list counts as empty, which the grids need, since their adapters are created
			// before any list exists.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are reused through the ViewHolder in the tag, so every child view is reset
			// below before it is set for this item.
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.profile_store_item, null);
				holder = new ViewHolder();
				holder.ivStore = (ImageView) convertView
						.findViewById(R.id.ivStore);
				holder.ivFavStore = (ImageView) convertView
						.findViewById(R.id.ivFavStore);
				holder.txtStoreName = (TextView) convertView
						.findViewById(R.id.txtStoreName);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DirectoryItem directoryItem = list.get(position);

			holder.ivStore.setVisibility(View.GONE);
			holder.ivFavStore.setVisibility(View.GONE);
			holder.txtStoreName.setVisibility(View.GONE);

			// A cell shows the storefront image when the item has a URL, and the store name
			// otherwise.
			boolean hasImage = !TextUtils.isEmpty(directoryItem
					.getStoreFrontUrl());

			if (hasImage) {
				holder.ivStore.setVisibility(View.VISIBLE);
				Picasso.with(parent.getContext())
						.load(directoryItem.getStoreFrontUrl())
						.resize(MAX_GRID_IMAGE_SIZE, MAX_GRID_IMAGE_SIZE)
						.into(holder.ivStore);
			} else {
				holder.txtStoreName.setVisibility(View.VISIBLE);
				holder.txtStoreName.setText(directoryItem.getName());
			}

			if (!isSubscription) {
				holder.ivFavStore
						.setVisibility(directoryItem.isFavourite() ? View.VISIBLE
								: View.GONE);
			}

			// Square cell a third of the screen width minus 2 pixels; a 1080 pixel wide screen
			// gives 358 by 358.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					mDeviceWidth / 3 - 2, mDeviceWidth / 3 - 2));

			return convertView;
		}

		/**
		 * Swaps in the list and redraws, then updates the Skip image for the current page: on page
		 * 0 it becomes Next once any favorite exists, on page 1 once the strip has a chip.
		 */
		public void refresh(List<DirectoryItem> list) {
			this.list = list;
			this.notifyDataSetChanged();

			switch (positionPage) {
			case 0:
				if (listFavStores.isEmpty())
					ivSkip.setBackgroundResource(R.drawable.profile_skip_button);
				else
					ivSkip.setBackgroundResource(R.drawable.profile_next_button);
				break;

			case 1:
				if (llSubscriptions.getChildCount() == 0)
					ivSkip.setBackgroundResource(R.drawable.profile_skip_button);
				else
					ivSkip.setBackgroundResource(R.drawable.profile_next_button);
				break;

			case 3:
				ivSkip.setVisibility(View.GONE);
				ivFinish.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}

		class ViewHolder {

			ImageView ivStore;
			ImageView ivFavStore;
			TextView txtStoreName;
		}
	}

	/**
	 * Handles drops on llSubscHeader and llCarousel, moving the dragged store between favorites
	 * and subscriptions depending on where the drag began and where it ends.
	 */
	class MyDragListener implements OnDragListener {

		/**
		 * Returning true for every event, ACTION_DRAG_STARTED included, keeps this view receiving
		 * later drag events, so ACTION_DROP and ACTION_DRAG_ENDED reach it.
		 */
		public boolean onDrag(View v, DragEvent event) {
			final int action = event.getAction();
			switch (action) {
			// Drag movement is only logged to standard output.
			case DragEvent.ACTION_DRAG_LOCATION:
				if (v == llSubscHeader) {
					System.out.println("<<<ESTAS DENTRO DE LLSUBSCHEADER");
				} else if (v == llCarousel) {
					System.out.println("<<<ESTAS DENTRO DE LLCAROUSEL");
				}
				break;
			case DragEvent.ACTION_DROP:
				// A favorite dropped on the strip's heading is subscribed.
				if (!isSubscription && v == llSubscHeader) {
					System.out.println("<<<IS LLSUBSCHEADER");
					// The item joins listSubscriptions before getSubscriptionView adds its chip,
					// keeping list index and chip index equal.
					listFavStores.remove(selDragItem);
					listSubscriptions.add(selDragItem);

					strSubscriptions = strSubscriptions
							+ selDragItem.getId() + ",";

					editor.putString(PROFILE_SUBSCRIPTIONS, strSubscriptions);
					editor.commit();

					// Shows again the grid cell hidden at drag start; the grid refresh then drops
					// the item from the favorites grid.
					selDragView.setVisibility(View.VISIBLE);
					getSubscriptionView(selDragItem);
					((StoresAdapter) gvFavStores.getAdapter())
							.refresh(listFavStores);

					hsSubscriptions.setVisibility(View.VISIBLE);
					scollGrdView();

					tvHeaderProfile.setVisibility(View.VISIBLE);
					tvHeader.setVisibility(View.GONE);
				} else if (isSubscription && v == llCarousel) {
					System.out.println("<<<IS LLCAROUSEL");
					// Index taken before removal, so the chip at the same index can be removed
					// from llSubscriptions.
					int position = listSubscriptions.indexOf(selDragItem);
					listSubscriptions.remove(selDragItem);

					listFavStores.add(selDragItem);

					llSubscriptions.removeViewAt(position);

					// Same removal rule as elsewhere: a leading ID is cut off, any other is
					// replaced with a comma.
					if (strSubscriptions.contains(selDragItem.getId() + ",")
							&& strSubscriptions.indexOf(selDragItem.getId()
									+ ",") == 0) {
						strSubscriptions = strSubscriptions.substring(
								(selDragItem.getId() + ",").length());
					} else {
						strSubscriptions = strSubscriptions.replace(","
								+ selDragItem.getId() + ",", ",");
					}

					editor.putString(PROFILE_SUBSCRIPTIONS, strSubscriptions);
					editor.commit();

					selDragView.setVisibility(View.VISIBLE);
					((StoresAdapter) gvFavStores.getAdapter())
							.refresh(listFavStores);
					scollGrdView();

					// With the strip empty, the plain header takes the place of the strip's
					// heading.
					if (llSubscriptions.getChildCount() == 0) {
						hsSubscriptions.setVisibility(View.GONE);
						tvHeader.setVisibility(View.VISIBLE);
						tvHeaderProfile.setVisibility(View.GONE);
					} else {
						tvHeader.setVisibility(View.GONE);
						tvHeaderProfile.setVisibility(View.VISIBLE);
					}
				} else {
					selDragView.setVisibility(View.VISIBLE);
				}
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				// A drag let go where no view took the drop, or cancelled, shows the source again.
				if (!event.getResult()) {
					selDragView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * In the background, saves the chosen interests locally, sets push tags from them, and sends
	 * favorites, interests and subscriptions to the web service.
	 */
	private class SyncPreferencesTask extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {

				// Favorite IDs are joined with commas and no trailing comma: a and b give a,b,
				// unlike the comma-terminated subscription string.
				StringBuilder sbFavorites = new StringBuilder();
				String[] favorites = PrefUtils.getFavorites(
						ProfileSettingsActivity.this,
						PrefUtils.FavoriteType.STORE);

				if (null != favorites) {
					for (int i = 0; i < favorites.length; i++) {
						if (i > 0) {
							sbFavorites.append(",");
						}
						sbFavorites.append(favorites[i]);
					}
				}

				// Interests come from the field kept by the interests page.
				String strInterest = viewInterests.strInterests;

				PrefUtils.saveInterests(ProfileSettingsActivity.this,
						strInterest);

				PushManager.shared().setTags(Utils.getUATags(strInterest));

				WebService service = WebServiceStub
						.getInstance(mActivity);

				service.updateEndUserPreferences(propertyUUID,
						sbFavorites.toString(), strInterest,
						strSubscriptions);
			} catch (ResponseException ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * what selects CREATE_USER or UPDATE_USER; both read the sign-up fields from viewSignUp in the
	 * background.
	 */
	private class EmailSignUpTask extends AsyncTask<String, String, String> {

		int what;

		public EmailSignUpTask(int what) {
			this.what = what;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getResources()
					.getString(R.string.please_wait));
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			switch (this.what) {
			case CREATE_USER:
				try {

					WebService service = WebServiceStub
							.getInstance(mActivity);

					// Creates the user from the three sign-up fields as entered.
					service.createEndUser(
							propertyUUID,
							viewSignUp.getEtFirstName().getText().toString(),
							viewSignUp.getEtLastName().getText().toString(),
							viewSignUp.getEtEmail().getText().toString());

				} catch (ResponseException ex) {
					ex.printStackTrace();

				}
				break;

			case UPDATE_USER:
				// A field missing from preferences reads as null, and equals(null) is false, so
				// the first update after nothing was saved always counts as a change.
				try {

					// Only send an update when the entered profile differs from the saved one
					if (!viewSignUp
							.getEtFirstName()
							.getText()
							.toString()
							.equals(pref.getString(PROFILE_FIRST_NAME, null))
							|| !viewSignUp
									.getEtLastName()
									.getText()
									.toString()
									.equals(pref.getString(PROFILE_LAST_NAME,
											null))
							|| !viewSignUp
									.getEtEmail()
									.getText()
									.toString()
									.equals(pref.getString(PROFILE_EMAIL, null))) {

						WebService service = WebServiceStub
								.getInstance(mActivity);

						service.updateUserProfile(
								propertyUUID,
								viewSignUp.getEtFirstName().getText()
										.toString(),
								viewSignUp.getEtLastName().getText().toString(),
								viewSignUp.getEtEmail().getText().toString());
					}
				} catch (ResponseException ex) {
					ex.printStackTrace();
				}
				break;
			default:
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs whether or not the request failed. It saves the entered fields so a later
			// UPDATE_USER compares against them, then starts the preference sync and closes the
			// screen.
			editor.putString(PROFILE_FIRST_NAME, viewSignUp.getEtFirstName()
					.getText().toString());
			editor.putString(PROFILE_LAST_NAME, viewSignUp.getEtLastName()
					.getText().toString());
			editor.putString(PROFILE_EMAIL, viewSignUp.getEtEmail().getText()
					.toString());

			editor.putString(PROFILE_ARE_YOU_13, "Yes");
			editor.commit();

			dismissProgressDialog();

			// The sync task is started before finish, so it runs while the activity is closing.
			SyncUserPreferences();
			finish();

			super.onPostExecute(result);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Builds one subscription chip for item and appends it to llSubscriptions. Callers add the
	 * item to listSubscriptions first, so chips and list stay in the same order. Must run on the
	 * main thread.
	 */
	private void getSubscriptionView(DirectoryItem item) {
		
		final DirectoryItem itemSub = item;
		
		final View view = getLayoutInflater().inflate(R.layout.profile_store_item, null);
		final ImageView ivStore = (ImageView) view.findViewById(R.id.ivStore);

		final TextView txtStoreName = (TextView) view
				.findViewById(R.id.txtStoreName);

		boolean hasImage = !TextUtils.isEmpty(item
				.getStoreFrontUrl());

		if (hasImage) {
			Picasso.with(mActivity)
					.load(itemSub.getStoreFrontUrl())
					.resize(MAX_GRID_IMAGE_SIZE, MAX_GRID_IMAGE_SIZE)
					.into(ivStore);
		} else {
			txtStoreName.setText(itemSub.getName());
		}

		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping a chip unsubscribes it: chip and list entry are removed at the same
				// index, and the item goes back to the favorites grid.
				int position = listSubscriptions.indexOf(itemSub);
				listSubscriptions.remove(itemSub);
				llSubscriptions.removeViewAt(position);

				listFavStores.add(itemSub);
				((StoresAdapter) gvFavStores.getAdapter())
						.refresh(listFavStores);
				scollGrdView();

				if (llSubscriptions.getChildCount() == 0) {
					hsSubscriptions.setVisibility(View.GONE);
					tvHeaderProfile.setVisibility(View.GONE);
					tvHeader.setVisibility(View.VISIBLE);
				}

				// Here only the position of id, is checked: at index 0 it is cut off, otherwise
				// ,id, is replaced with a comma.
				if (strSubscriptions.indexOf(itemSub.getId() + ",") == 0) {
					strSubscriptions = strSubscriptions
							.substring((itemSub.getId() + ",").length());
				} else {
					strSubscriptions = strSubscriptions.replace(","
							+ itemSub.getId() + ",", ",");
				}

				editor.putString(PROFILE_SUBSCRIPTIONS, strSubscriptions);
				editor.commit();
				
				WebService service = WebServiceStub.getInstance(getApplicationContext());
				// Reports the new subscription string as the button action.
				service.recordButtonAction(propertyUUID, "", "2",
						strSubscriptions);
				
				// Re-renders page 1's header, which switches Skip back when the last chip is gone.
				updateHeader(1);
			}
		});
		
		// The tag carries the item, so the long press can set selDragItem from the view.
		view.setTag(itemSub);
		
		view.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Marks the drag as coming from a chip, so a drop on llCarousel unsubscribes it.
				isSubscription = true;

				ClipData data = ClipData.newPlainText("", "");
				view.isDrawingCacheEnabled();
				DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

				boolean dragStarted = view.startDrag(data, shadowBuilder, view, 0);

				if (dragStarted) {
					view.setVisibility(View.INVISIBLE);
					selDragItem = (DirectoryItem) view.getTag();
					selDragView = view;
				}

				return true;
			}
		});
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		view.getHeight();
		view.getWidth();
		
	    int sizeImage;
	    
		// Low and medium density screens get 80 pixel chips, all others 160.
		switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:// ldpi	
			case DisplayMetrics.DENSITY_MEDIUM:// mdpi
				sizeImage = 80;
				break;
			default:
				sizeImage = 160;
				break;
		}
		
		// addView gives the chip LinearLayout params of that size; they are read back to add 10
		// pixel margins on the left, top and bottom.
		llSubscriptions.addView(view, sizeImage, sizeImage);
		LayoutParams parmas = (LayoutParams)view.getLayoutParams();
		parmas.leftMargin = 10;
		parmas.topMargin = 10;
		parmas.bottomMargin = 10;
		view.setLayoutParams(parmas);
	}

	/**
	 * Fetches the directory, sales, offers and property directory for the last property, then
	 * rereads the stored IDs. On a ResponseException it shows the error and stops; otherwise it
	 * starts UITask.
	 */
	class DataLoader extends AsyncTask<Void, Void, Void> {
		private ResponseException ex;

		@Override
		protected void onPreExecute() {

			showProgressDialog("Please wait");
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				GalbenixClient loader = getTC2Application().getClient();
				String propertyUuid = TC2Application.getStorage()
						.getLastPropertyUuid();

				loader.loadDirectory(propertyUuid);
				loader.loadSales(propertyUuid);
				loader.loadOfferList(propertyUuid);
				loader.loadPropertyDirectory(propertyUuid);

				listDirectoryIDs = storage
						.getDistinctDirectoryIDs(propertyUUID);
			} catch (ResponseException ex) {
				// Kept for onPostExecute, which runs on the main thread and can show a dialog.
				this.ex = ex;
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();

			if (ex != null) {
				showMessageDialog("Error", ex.getSmpkStatusMessage(), DIALOG_DISMISS);
				return;
			} else {
				new UITask().execute();
			}

		}
	}

	/**
	 * Builds the lists in the background through loadData, then updateUI on the main thread shows
	 * them, with a progress dialog in between.
	 */
	class UITask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgressDialog(getString(com.galbenix.R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... params) {

			loadData();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			dismissProgressDialog();
			updateUI();
		}
	}

	/**
	 * Shifts the favorites grid's scroll offset by 2 pixels and back, so it ends where it started;
	 * called after each change to listFavStores.
	 */
	private void scollGrdView() {
		gvFavStores.setScrollY(gvFavStores.getScrollY() + 2);
		gvFavStores.setScrollY(gvFavStores.getScrollY() - 2);
	}

	/**
	 * Alternative drop handling on mRootView that picks the move by whether the drop point lies in
	 * rectSubscriptions or rectFavStores, not by which view got the drop.
	 */
	private void setDragListener() {
		mRootView.setOnDragListener(new OnDragListener() {

			public int rawX;
			public int rawY;

			public boolean onDrag(View v, DragEvent event) {
				final int action = event.getAction();
				switch (action) {
				case DragEvent.ACTION_DROP:
					// Drop coordinates are relative to mRootView, so the rectangles must be in the
					// same frame.
					rawX = (int) event.getX();
					rawY = (int) event.getY();

					if (!isSubscription
							&& rectSubscriptions.contains(rawX, rawY)) {

						listFavStores.remove(selDragItem);
						listSubscriptions.add(selDragItem);

						strSubscriptions = strSubscriptions
								+ selDragItem.getId() + ",";

						editor.putString(PROFILE_SUBSCRIPTIONS,
								strSubscriptions);
						editor.commit();

						selDragView.setVisibility(View.VISIBLE);
						getSubscriptionView(selDragItem);
						((StoresAdapter) gvFavStores.getAdapter())
								.refresh(listFavStores);

						hsSubscriptions.setVisibility(View.VISIBLE);
						scollGrdView();

					} else if (isSubscription
							&& rectFavStores.contains(rawX, rawY)) {

						int position = listSubscriptions
								.indexOf(selDragItem);
						listSubscriptions.remove(selDragItem);

						listFavStores.add(selDragItem);

						llSubscriptions.removeViewAt(position);

						if (strSubscriptions.contains(selDragItem.getId() + ",")
								&& strSubscriptions.indexOf(selDragItem.getId()
										+ ",") == 0) {
							strSubscriptions = strSubscriptions.substring(
									(selDragItem.getId() + ",").length());
						} else {
							strSubscriptions = strSubscriptions.replace(","
									+ selDragItem.getId() + ",", ",");
						}

						editor.putString(PROFILE_SUBSCRIPTIONS,
								strSubscriptions);
						editor.commit();

						selDragView.setVisibility(View.VISIBLE);
						((StoresAdapter) gvFavStores.getAdapter())
								.refresh(listFavStores);
						scollGrdView();

						if (llSubscriptions.getChildCount() == 0)
							hsSubscriptions.setVisibility(View.GONE);
					} else {
						selDragView.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Public, so code outside this class can switch the Skip image between skip and next.
	 */
	public void updateSkipButton(boolean isSelectedInterest) {

		if (!isSelectedInterest) {
			ivSkip.setBackgroundResource(R.drawable.profile_skip_button);
		} else {
			ivSkip.setBackgroundResource(R.drawable.profile_next_button);
		}
	}

	@Override
	public void onDestroy() {

		// This makes the same create-or-update choice as the Finish button, so the sign-up fields
		// are also submitted when the screen is left without Finish. A turn, which makes the
		// activity anew, submits nothing.
		if (isFinishing() && !signUpSent) {
			if (pref.getString(PROFILE_USER_UUID, null) != null)
				new EmailSignUpTask(UPDATE_USER).execute((String) null);
			else
				new EmailSignUpTask(CREATE_USER).execute((String) null);
		}

		super.onDestroy();
	}

	/**
	 * Starts SyncPreferencesTask; EmailSignUpTask calls it once the sign-up request has finished.
	 */
	public void SyncUserPreferences() {
		new SyncPreferencesTask().execute((String) null);
	}
}
