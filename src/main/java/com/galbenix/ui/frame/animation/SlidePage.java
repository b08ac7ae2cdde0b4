/*
 * Swaps the page shown in one frame's ViewFlipper using a background task. The UI thread finds the
 * flipper and notes the tag of its current page. The worker loads the frame's transition settings
 * and pushes forward moves onto the page history. The UI thread then inserts the new page and
 * animates the change. Passing a HistoryNode to execute means a forward move; passing none means
 * going back.
 */
package com.galbenix.ui.frame.animation;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.dyncontent.DynamicFrame;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.frame.history.HistoryFramePage;
import com.galbenix.ui.frame.history.HistoryNode;
import com.galbenix.ui.tools.MyFrameView;

public class SlidePage extends AsyncTask<HistoryNode, Void, DynamicFrame> {

	public static int TRANSITION_TYPE = 0;

	private DynamicPageActivity context;
	private String frameUuid;
	private String pageUuid;
	private ViewFlipper viewFlipper;
	private HistoryNode historyNode = null;
	private FrameAnimation frameAnim;
	private String oldPageUuid = null;

	public SlidePage(DynamicPageActivity context, String frameUuid,
			String pageUuid) {
		this.context = context;
		this.frameUuid = frameUuid;
		this.pageUuid = pageUuid;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread, so the view lookup and the read of the current page's tag happen
		// here rather than in doInBackground.
		ViewGroup rootView = (ViewGroup) context.findViewById(android.R.id.content);
		ViewGroup vg = (ViewGroup) rootView.getChildAt(0);

		viewFlipper = findViewFlipperFrame(vg, frameUuid);
		if (viewFlipper != null && viewFlipper.getChildCount() > 0) {
			oldPageUuid = (String) viewFlipper.getChildAt(0).getTag();
		}
	}

	@Override
	protected DynamicFrame doInBackground(HistoryNode... params) {
		GalbenixStorage mobilStorage = new GalbenixStorageImpl(context);
		DynamicFrame frame = mobilStorage.getDynamicFrame(frameUuid);
		// Only forward moves reach the shared HistoryFramePage. The old page's tag is set only
		// when a flipper was found; otherwise the node keeps whatever old page it already held.
		if (params.length > 0) {
			frameAnim = AnimationFactory.getNextPageAnimation(frame.getTransition(), context);
			historyNode = params[0];
			if (viewFlipper != null) {
				historyNode.setOldPageUuid(oldPageUuid);
			}
			historyNode.setFrameUuid(frameUuid);
			HistoryFramePage.getInstance().add(historyNode);
		} else {
			frameAnim = AnimationFactory.getBackAnimation(frame.getTransition(), context);
		}
		frameAnim.setDuration(frame.getTransitionTime());
		return frame;
	}

	@Override
	protected void onPostExecute(DynamicFrame result) {
		if (viewFlipper != null) {
			DynamicPageActivity.PageDimension pageDimension = new DynamicPageActivity.PageDimension();
			pageDimension.pageWidth = viewFlipper.getWidth();
			pageDimension.pageHeight = viewFlipper.getHeight();
			pageDimension.pageContentHeight = pageDimension.pageHeight;
			pageDimension.pageContentWidth = pageDimension.pageWidth;
			MyFrameView pageLayout = (MyFrameView) context.getFrameContent(frameUuid, pageUuid,
					pageDimension, false);

			context.incFrameTransition();

			// Adding at index 1 keeps the shown page at index 0 until removeViewAt(0). The
			// animations are set before that removal because removing the displayed child is what
			// makes the flipper show the new page, which is then at index 0.
			viewFlipper.addView(pageLayout, 1);
			viewFlipper.setInAnimation(frameAnim.getInAnimation());
			viewFlipper.setOutAnimation(frameAnim.getOutAnimation());
			viewFlipper.removeViewAt(0);
			ViewGroup.LayoutParams lp = pageLayout.getLayoutParams();
			lp.width = viewFlipper.getWidth();
			lp.height = viewFlipper.getHeight();
			pageLayout.resize(viewFlipper.getWidth(), viewFlipper.getHeight());
		}
	}

	/**
	 * Depth-first search that returns the first ViewFlipper, in child order, whose tag equals
	 * frameUuid, or null if none does. A ViewFlipper with another tag is itself a ViewGroup, so
	 * the else branch searches inside it too. Every visited child is logged.
	 */
	public ViewFlipper findViewFlipperFrame(ViewGroup parent, String frameUuid) {
		ViewFlipper viewFlipper = null;

		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);

			Log.d("VIEW_TREE", child.getClass().getName() + " tag: " + child.getTag());

			if (child instanceof ViewFlipper && ((String) child.getTag()).equals(frameUuid)) {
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
