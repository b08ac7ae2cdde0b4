/*
 * Swaps the page in one frame's ViewFlipper. The new page is either a page built from the stored
 * frame or a view supplied by the caller. With a view and no pageUuid, the worker skips storage,
 * takes its animation from the inAnimation code, and records the replaced page and view in the
 * history. Otherwise it loads the frame, and when no page UUID was given it uses the frame's own
 * page. onPostExecute builds or wraps the new page, adds it after the shown page and removes the
 * old one.
 */
package com.galbenix.ui.frame.animation;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.galbenix.R;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.dyncontent.DynamicFrame;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.frame.history.HistoryFramePage;
import com.galbenix.ui.frame.history.HistoryNode;
import com.galbenix.ui.tools.MyFrameView;

public class SlidePage2 extends AsyncTask<HistoryNode, Void, DynamicFrame> {

	public static int TRANSITION_TYPE = 0;

	private DynamicPageActivity context;
	private String frameUuid;
	private String pageUuid;
	private ViewFlipper viewFlipper;
	private FrameAnimation frameAnim;
	private View view;
	private View currentPage;
	/**
	 * Transition code passed to AnimationFactory in the supplied-view path. The default 0 matches
	 * no case, which gives null in and out animations.
	 */
	private int inAnimation = 0;

	public SlidePage2(DynamicPageActivity context, String frameUuid, String pageUuid, View view) {
		this.context = context;
		this.frameUuid = frameUuid;
		this.pageUuid = pageUuid;
		this.view = view;
	}

	public SlidePage2(DynamicPageActivity context, String frameUuid, String pageUuid, View view,
			int inAnimation) {
		this.context = context;
		this.frameUuid = frameUuid;
		this.pageUuid = pageUuid;
		this.view = view;
		this.inAnimation = inAnimation;
	}

	@Override
	protected void onPreExecute() {
		ViewGroup rootView = (ViewGroup) context.findViewById(android.R.id.content);
		ViewGroup vg = (ViewGroup) rootView.getChildAt(0);

		viewFlipper = findViewFlipperFrame(vg, frameUuid);
		if (viewFlipper != null) {
			// Captured on the UI thread so that doInBackground can use the current page without
			// walking the view tree.
			currentPage = viewFlipper.getChildAt(0);
		}
	}

	@Override
	protected DynamicFrame doInBackground(HistoryNode... params) {
		GalbenixStorage mobilStorage = new GalbenixStorageImpl(context);
		DynamicFrame frame = null;
		// Supplied-view path: frame stays null, so onPostExecute takes its null-result branch.
		// frameAnim is built only when a HistoryNode was passed and a flipper exists. No duration
		// is set on this path.
		if (view != null && pageUuid == null) {
			if (params.length > 0) {
				HistoryNode historyNode = params[0];
				if (viewFlipper != null) {
					View currentView = currentPage;
					frameAnim = AnimationFactory.getNextPageAnimation(inAnimation, context);
					if (currentView != null) {
						// pageUuid is always null in this branch, so the replaced page's tag is
						// stored. The replaced view itself is also kept on the history node.
						historyNode.setOldPageUuid((String) currentView.getTag());
						historyNode.setOldView(currentView);
					}
				}
				historyNode.setFrameUuid(frameUuid);
				HistoryFramePage.getInstance().add(historyNode);
			}
		} else {
			frame = mobilStorage.getDynamicFrame(frameUuid);

			// Stored-page path: every use of frame checks for null. A missing frame still records
			// the HistoryNode, leaves frameAnim null and returns null, which sends onPostExecute
			// to the inflated-frame branch.
			if (params.length > 0) {
				if (frame != null) {
					frameAnim = AnimationFactory.getNextPageAnimation(frame.getTransition(),
							context);
				}
				HistoryNode historyNode = params[0];
				if (viewFlipper != null) {
					View currentView = currentPage;
					if (currentView != null) {
						historyNode.setOldPageUuid((String) currentView.getTag());
					}
				}
				historyNode.setFrameUuid(frameUuid);
				HistoryFramePage.getInstance().add(historyNode);
			} else if (frame != null) {
				frameAnim = AnimationFactory.getBackAnimation(frame.getTransition(), context);
			}
			if (frame != null) {
				frameAnim.setDuration(frame.getTransitionTime());
			}
		}
		return frame;
	}

	@Override
	protected void onPostExecute(DynamicFrame result) {

		MyFrameView pageLayout = null;
		if (result != null) {
			DynamicPageActivity.PageDimension pageDimension = new DynamicPageActivity.PageDimension();
			if (viewFlipper != null) {
				pageDimension.pageWidth = viewFlipper.getWidth();
				pageDimension.pageHeight = viewFlipper.getHeight();
			} else {
				// Without a flipper, the page is sized to the whole default display.
				Display display = ((WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				pageDimension.pageWidth = display.getWidth();
				pageDimension.pageHeight = display.getHeight();
			}

			pageDimension.pageContentHeight = pageDimension.pageHeight;
			pageDimension.pageContentWidth = pageDimension.pageWidth;

			// With no pageUuid given, the page named by the loaded frame is shown.
			if (pageUuid == null) {
				pageUuid = result.getPageUuid();
			}

			pageLayout = (MyFrameView) context.getFrameContent(frameUuid, pageUuid, pageDimension,
					false);

			context.incFrameTransition();

			if (viewFlipper != null && pageLayout != null) {
				viewFlipper.addView(pageLayout, 1);
				viewFlipper.setInAnimation(frameAnim.getInAnimation());
				viewFlipper.setOutAnimation(frameAnim.getOutAnimation());
			}
		} else {
			// Null result: the frame layout is inflated as a MyFrameView, and the supplied view,
			// if there is one, becomes its child. Animations are applied only when frameAnim was
			// built.
			pageLayout = (MyFrameView) View.inflate(context, R.layout.frame, null);
			if (view != null) {

				pageLayout.addView(view);
			}

			if (viewFlipper != null) {
				viewFlipper.addView(pageLayout, 1);
				if (frameAnim != null) {
					viewFlipper.setInAnimation(frameAnim.getInAnimation());
					viewFlipper.setOutAnimation(frameAnim.getOutAnimation());
				}
			}
		}

		// Shared by both branches. The old page at index 0 is removed only once a new page exists,
		// so a null pageLayout leaves the flipper as it was. Because the animations were set
		// first, this removal shows the new page with them.
		if (viewFlipper != null && pageLayout != null) {
			MyFrameView myLayout = (MyFrameView) viewFlipper.getChildAt(0);
			viewFlipper.removeViewAt(0);
			pageLayout.resize(viewFlipper.getWidth(), viewFlipper.getHeight());
		}
	}

	/**
	 * Same depth-first search as in SlidePage, but it returns null for a null frameUuid or parent
	 * and skips children with a null tag instead of casting them.
	 */
	public ViewFlipper findViewFlipperFrame(ViewGroup parent, String frameUuid) {
		ViewFlipper viewFlipper = null;
		if (frameUuid == null || parent == null) {
			return null;
		}

		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			Log.d("VIEW_TREE", child.getClass().getName() + " tag: " + child.getTag());
			if (child instanceof ViewFlipper && child.getTag() != null
					&& ((String) child.getTag()).equals(frameUuid)) {
				viewFlipper = (ViewFlipper) child;
				break;
			} else if (child instanceof ViewGroup) {
				viewFlipper = findViewFlipperFrame((ViewGroup) child, frameUuid);
				if (viewFlipper != null) {
					break;
				}
			}
		}

		return viewFlipper;
	}
}
