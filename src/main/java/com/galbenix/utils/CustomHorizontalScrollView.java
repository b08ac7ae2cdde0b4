package com.galbenix.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that moves page by page: when a touch ends it snaps to the nearest of
 * pageCount pages of pageWidth pixels and reports a newly selected page.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	public interface OnPageChangeListener {
		void onPageSelected(int position);
	}

	private final int pageCount;
	private final int pageWidth;
	private int currentPage;
	private OnPageChangeListener onPageChangeListener;

	public CustomHorizontalScrollView(Context context, int pageCount, int pageWidth) {
		super(context);
		this.pageCount = pageCount;
		this.pageWidth = pageWidth;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.onPageChangeListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pageWidth > 0) {
			int page = Math.max(0, Math.min(pageCount - 1, (getScrollX() + pageWidth / 2) / pageWidth));
			smoothScrollTo(page * pageWidth, 0);
			if (page != currentPage) {
				currentPage = page;
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageSelected(page);
				}
			}
			return true;
		}
		return handled;
	}
}
