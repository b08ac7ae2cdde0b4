/*
 * Builds a ViewPager banner that pages by itself every four seconds. Page 0 shows the button's
 * image. It is followed by up to five randomly picked sales that are running now and whose
 * retailer appears in the directory. The constructor reads, filters, shuffles and trims the sales
 * for the last property, and pairs each kept sale with a retailer name. loadUI then inflates the
 * layout, attaches the pager adapter and schedules the first tick. The pager reports one page more
 * than the list holds. That extra last page repeats page 0, so moving past the end jumps back to
 * the start without animation. Ticks come from a Handler that holds this object only weakly.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.dyncontent.DynamicTableButton;
import com.galbenix.model.salesandevets.SalesItem;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.utils.FixedSpeedScroller;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AnimatedSalesView {

  private final RepeatingTaskHandler mHandler;
  private Interpolator sInterpolator;
  /**
   * The current page index. The page listener, the timer and loadUI all read and change it.
   */
  private int position;
  /**
   * Index 0 always holds a placeholder that carries only the button image. Real sales follow from
   * index 1.
   */
  private List<SalesItem> mSalesList = new ArrayList<SalesItem>();
  /**
   * Names are offset by one from mSalesList: the sale at index i has its name at index i - 1.
   */
  private List<String> mRetailerNames = new ArrayList<String>();
  private boolean mRunAnimation = true;
  private ViewPager mViewPager;
  private Context context;
  private String url;
  private LayoutInflater inflater;

  public AnimatedSalesView(Context context, DynamicTableButton buttonModel,
      String backgroundURL, RelativeLayout.LayoutParams params) {
    this.context = context;
    GalbenixStorageImpl storage = (GalbenixStorageImpl) TC2Application
        .getStorage();
    List<SalesItem> allSalesList = storage.getSales(
        storage.getLastPropertyUuid()).getItems();
    List<SalesItem> tempItems = new ArrayList<SalesItem>();

    Date now = new Date();
    // Keep sales with startDate <= now <= endDate
    for (SalesItem item : allSalesList) {
      if ((item.getStartDate().equals(now) || now.after(item.getStartDate()))
          && (item.getEndDate().equals(now) || now.before(item.getEndDate()))) {
        tempItems.add(item);
      }
    }

    // Shuffling before taking the first five picks a fresh random subset on each construction.
    // With fewer than five sales, all of them are kept.
    Collections.shuffle(tempItems);
    tempItems = tempItems.subList(0, Math.min(tempItems.size(), 5));
    url = backgroundURL;
    if (!tempItems.isEmpty()) {
      for (SalesItem item : tempItems) {
        List<DirectoryItem> directoryoffers = TC2Application.getStorage()
            .getDirectoryByDisplayId(storage.getLastPropertyUuid(),
                item.getRetailerId());
        // Sales whose retailer has no directory entry are dropped, so a sale and its name are
        // always added together and stay aligned. Only the first matching entry's name is used.
        if (directoryoffers != null && !directoryoffers.isEmpty()) {
          mSalesList.add(item);
          mRetailerNames.add(directoryoffers.get(0).getName());
        }
      }
    }
    final SalesItem dummyItem = new SalesItem();
    dummyItem.setImageUrl(buttonModel.getImageUrl());
    // The placeholder is inserted after filtering, so the list is never empty and page 0 always
    // shows the button image.
    mSalesList.add(0, dummyItem);
    mHandler = new RepeatingTaskHandler(this);
  }

  public View loadUI() {
    LayoutInflater inflator = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflator.inflate(R.layout.fb_main, null);
    ImageLoaderHelper.displayImageAsBackground(url, view);

    if (mSalesList != null && !mSalesList.isEmpty()) {
      mViewPager = (ViewPager) view.findViewById(R.id.vp_fb);
      ViewPagerAdapter adapter = new ViewPagerAdapter();
      mViewPager.setAdapter(adapter);
      mViewPager.setCurrentItem(position);
      mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
          position = arg0;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
          // With 3 sales the list holds 4 items and the pager has 5 pages. When paging reaches
          // index 4, the copy of page 0, it jumps to the real page 0 without animation.
          final int totalNumberOfPages = mSalesList.size() + 1;

          if (position == totalNumberOfPages - 1) {
            mViewPager.setCurrentItem(0, false);
            position = 0;
          }

        }
      });
      Field mScroller;
      try {
        // Swap in a scroller with a fixed speed for the page transitions
        mScroller = ViewPager.class.getDeclaredField("mScroller");
        mScroller.setAccessible(true);
        FixedSpeedScroller scroller = new FixedSpeedScroller(
            mViewPager.getContext(), sInterpolator);
        mScroller.set(mViewPager, scroller);
      } catch (Exception e) {

      }

      // Only the first tick is scheduled here. Each later tick is scheduled by startRepeatingTask.
      mHandler.sendEmptyMessageDelayed(0, 4000);
    }
    return view;
  }

  public class ViewPagerAdapter extends PagerAdapter {
    /**
     * These fields are overwritten each time a page is created, so they only ever refer to the
     * most recently built page.
     */
    private TextView tv_RetailerName, tv_Offer;
    private ImageView iv_saleTag;

    @Override
    public int getCount() {
      return mSalesList.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
      return v == (RelativeLayout) obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pos) {
      inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View viewLayout = inflater.inflate(R.layout.sales_anim_item, container,
          false);

      tv_RetailerName = (TextView) viewLayout
          .findViewById(R.id.tv_retailer_name);
      tv_Offer = (TextView) viewLayout.findViewById(R.id.tv_offer);
      iv_saleTag = (ImageView) viewLayout.findViewById(R.id.iv_anim_sale_tag);
      context.getResources().getDisplayMetrics();
      // The extra last page maps back to index 0, so it shows the same placeholder content as the
      // first page.
      pos = (pos >= mSalesList.size()) ? 0 : pos;
      if (pos == 0) {
        ImageLoaderHelper.displayImageAsBackground(mSalesList.get(pos)
            .getImageUrl(), viewLayout);
        // The tag is an Integer 0 for the placeholder and the SalesItem itself for a real sale.
        // The click handler tells the two apart by this tag.
        viewLayout.setTag(pos);
        viewLayout.findViewById(R.id.iv_anim_sale_tag).setVisibility(
            View.GONE);
      } else {
        tv_RetailerName.setText(mRetailerNames.get(pos - 1));
        tv_Offer.setText(mSalesList.get(pos).getName());
        viewLayout.setTag(mSalesList.get(pos));
      }
      viewLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
          // The autoboxed comparison with 0 matches only the placeholder tag. A tap there runs the
          // listener registered for button action 79, when there is one, passing null.
          if (paramView.getTag().equals(0)) {
            OnTableButtonClickListener salesListener = DynamicTableConverter
                .getButtonAction(79);
            if (salesListener != null) {
              salesListener.onTableButtonClick(null);
            }
          } else if (paramView.getTag() instanceof SalesItem) {
            SalesItem salesItem = (SalesItem) paramView.getTag();
            if (salesItem != null) {
              ((TC2Application) context.getApplicationContext())
                  .startCustomSalesDescriptionActivity(salesItem);
            }
          }
        }

      });
      ((ViewPager) container).addView(viewLayout);
      return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

      ((ViewPager) container).removeView((RelativeLayout) object);

    }
  }

  /**
   * Each tick moves one page forward while position is at most mSalesList.size(). The page
   * listener normally resets position to 0 when the duplicate last page is reached. The else
   * branch resets it directly if it has gone further.
   */
  void startRepeatingTask() {
    if (mRunAnimation) {
      if (position <= mSalesList.size()) {
        position = position + 1;
        mViewPager.setCurrentItem(position);
      } else {
        position = 0;
        mViewPager.setCurrentItem(position, false);
      }
      // Each tick schedules the next one, so the cycle continues as long as mRunAnimation is true
      // and this object is still reachable.
      mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 4000);
    }
  }

  /**
   * The handler is static and holds only a weak reference, so queued messages do not keep the
   * banner alive. Once it is collected, handleMessage does nothing and no further tick is
   * scheduled.
   */
  private static class RepeatingTaskHandler extends Handler {

    private final WeakReference<AnimatedSalesView> mView;

    public RepeatingTaskHandler(AnimatedSalesView view) {
      mView = new WeakReference<AnimatedSalesView>(view);
    }

    @Override
    public void handleMessage(Message msg) {
      AnimatedSalesView view = mView.get();
      if (view != null) {
        view.startRepeatingTask();
      }
    }
  }

}
