/*
 * Shows the stored Facebook posts for the last used property as a carousel that advances on its
 * own. The constructor loads the posts from storage, and loadUI inflates the layout, sets the
 * background image and, only when there are posts, wires a ViewPager. That pager's adapter has one
 * extra trailing page that repeats the first post. RepeatingTaskHandler fires every 4000 ms and
 * calls startRepeatingTask, which moves the pager and schedules the next tick. The page listener
 * and the timer both read and write the shared position field, so a manual swipe changes where the
 * next automatic step starts.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.model.FacebookPosts;
import com.galbenix.ui.ModalWebViewActivity;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.utils.FixedSpeedScroller;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FaceBookPostsView {
	private ArrayList<FacebookPosts> fbPostsAl;
	private ViewPager mViewPager;
	/**
	 * Index of the current page, from 0 up to the post count, where the top value is the trailing
	 * page that repeats post 0.
	 */
	private int position = 0;
	private String url;
	private Interpolator sInterpolator;
	/**
	 * Runs the 4000 ms loop; it holds this view only through a weak reference, so the pending
	 * message does not keep the view reachable.
	 */
	private final RepeatingTaskHandler mHandler;

	public FaceBookPostsView(Context context, String url) {
		GalbenixStorageImpl stl = (GalbenixStorageImpl) TC2Application.getStorage();
		// Posts are keyed by the last property uuid; a null result becomes an empty list so later
		// size() calls are safe.
		fbPostsAl = stl.getFacebookPosts(stl.getLastPropertyUuid());
		if (fbPostsAl == null) {
			fbPostsAl = new ArrayList<FacebookPosts>();
		}
		this.url = url;
		mHandler = new RepeatingTaskHandler(this);
	}

	public View loadUI(Context context) {
		View facebookPostsLayout = null;
		final LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		facebookPostsLayout = inflator.inflate(R.layout.fb_main, null);

		ImageLoaderHelper.displayImageAsBackground(url,
				facebookPostsLayout);

		// With no posts the pager gets no adapter and no timer is started, so only the background
		// image shows.
		if (fbPostsAl != null && fbPostsAl.size() != 0) {
			mViewPager = ((ViewPager) facebookPostsLayout
					.findViewById(R.id.vp_fb));
			ViewPagerAdapter adapter = new ViewPagerAdapter(context, fbPostsAl);
			mViewPager.setAdapter(adapter);
			// On a first call this is page 0; if loadUI runs again on the same instance, the pager
			// reopens at the last tracked page.
			mViewPager.setCurrentItem(position);

			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int pos) {
					position = pos;
				}

				@Override
				public void onPageScrolled(int pos, float posOffset,
						int posOffsetPxs) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// The adapter count is posts + 1, so the wrap happens once the tracked
					// position reaches the trailing duplicate page at index posts.
					int pageCount = fbPostsAl.size();

					// The jump is made without animation because the trailing page shows the same
					// post as page 0, so the switch cannot be seen.
					if (position == pageCount) {
						mViewPager.setCurrentItem(0, false);
						position = 0;
					}
				}
			});

			// Swaps ViewPager's private mScroller field for a FixedSpeedScroller through
			// reflection, which sets how page changes animate; if the field is missing or can't be
			// set, the exceptions are ignored and the default scroller stays.
			try {
				Field mScroller;
				mScroller = ViewPager.class.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				FixedSpeedScroller scroller = new FixedSpeedScroller(
						mViewPager.getContext(), sInterpolator);
				mScroller.set(mViewPager, scroller);
			} catch (NoSuchFieldException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}

			// Starts the timer loop; each later tick is scheduled by startRepeatingTask itself.
			mHandler.sendEmptyMessageDelayed(0, 4000);
		}

		return facebookPostsLayout;
	}

	/**
	 * Steps forward while position < post count, otherwise jumps to page 0 without animation.
	 * With 3 posts the position goes 1, 2, 3, and the next tick resets it to 0.
	 */
	void startRepeatingTask() {
		int pageCount = fbPostsAl.size();

		if (position < pageCount) {
			position = position + 1;
			mViewPager.setCurrentItem(position);
		} else {
			position = 0;
			mViewPager.setCurrentItem(position, false);
		}

		// Re-arms the loop; the handler ignores what is in the message, so the what value of 0
		// only has to match the one used to start it.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 4000);
	}

	/**
	 * Reports one page more than there are posts and maps that last page to post 0, so scrolling
	 * forward from the last post lands on a copy of the first post before the wrap.
	 */
	private static class ViewPagerAdapter extends PagerAdapter {
		private Context context;
		private ArrayList<FacebookPosts> posts;
		private TextView tv_vp, tv_date;

		public ViewPagerAdapter(Context context, ArrayList<FacebookPosts> posts) {
			this.context = context;
			this.posts = posts;
		}

		@Override
		public int getCount() {
			return posts.size() + 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Assumes the root of row_viewpager is a RelativeLayout; any other root type would
			// fail this cast.
			return (view == ((RelativeLayout) object));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int pos) {
			int posActual;

			// Maps the trailing page to post 0; with 3 posts, pages 0, 1 and 2 show posts 0 to 2,
			// and page 3 shows post 0 again.
			if (pos >= posts.size()) {
				posActual = 0;
			} else {
				posActual = pos;
			}

			// Final copy so the click listener can use the mapped index, not the raw page index.
			final int position = posActual;

			LayoutInflater inflater = (LayoutInflater) container.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewLayout = inflater
					.inflate(R.layout.row_viewpager, container, false);
			tv_vp = (TextView) viewLayout.findViewById(R.id.tv_viewpager);

			tv_date = (TextView) viewLayout.findViewById(R.id.tv_date);

			tv_vp.setText(posts.get(posActual).getMessage());

			Date date;

			try {
				// Expects the created time as month/day/year with a 12-hour clock and an AM/PM
				// marker, parsed with English names; if parsing fails, the date label keeps
				// whatever text the layout gives it.
				date = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a",
						Locale.ENGLISH).parse(posts.get(posActual).getCreatedtime());
				tv_date.setText(getDaysAgo(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// A tap opens the post's URL in ModalWebViewActivity, passed under the "url" extra.
			viewLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ModalWebViewActivity.class);
					i.putExtra("url", posts.get(position).getPosturl());
					context.startActivity(i);
				}
			});

			((ViewPager) container).addView(viewLayout);

			// The view is added to the container and also returned as the page key, which is why
			// isViewFromObject compares by identity.
			return viewLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((RelativeLayout) object);
		}

		/**
		 * Counts whole days by dividing the millisecond gap by 86,400,000 and dropping any
		 * remainder: 36 hours gives "1 day ago...", 50 hours gives "2 days ago...", and anything
		 * under 24 hours gives "Today". A date in the future also gives "Today", because days is
		 * then zero or negative.
		 */
		private String getDaysAgo(Date date) {
			long diff = (new Date().getTime()) - date.getTime();
			long days = diff / (1000 * 60 * 60 * 24);
			StringBuilder sb = new StringBuilder();

			if (days > 0) {
				sb.append(days + " day");
				if (days > 1) {
					sb.append("s");
				}

				sb.append(" ago...");
			} else {
				sb.append("Today");
			}

			return sb.toString();
		}
	}

	private static class RepeatingTaskHandler extends Handler {
		private final WeakReference<FaceBookPostsView> mView;

		public RepeatingTaskHandler(FaceBookPostsView view) {
			mView = new WeakReference<FaceBookPostsView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the view has been collected, the message is dropped and nothing schedules another
			// one, so the loop ends.
			FaceBookPostsView view = mView.get();
			if (view != null) {
				view.startRepeatingTask();
			}
		}
	}
}
