/*
 * Keeps one shared stack of HistoryNode records, each pairing a frame with the page it showed
 * before. back pops the newest record and starts a SlidePage2 task with that frame and old page
 * id. existChildPage checks whether any record belongs to a given frame.
 */
package com.galbenix.ui.frame.history;

import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.frame.animation.SlidePage2;

import java.util.Iterator;
import java.util.Stack;

public class HistoryFramePage extends Stack<HistoryNode> {

	private static HistoryFramePage instance;

	private HistoryFramePage() {
	}

	public static HistoryFramePage getInstance() {
		if (instance == null) {
			instance = new HistoryFramePage();

		}
		return instance;
	}

	/**
	 * Son kaydi alip onceki sayfaya geri gider. Geri gidilecek sayfa yoksa
	 * false doner.
	 */
	public boolean back(DynamicPageActivity activity) {
		boolean ret = false;
		// With an empty history nothing is popped or started, and the result is false.
		if (size() != 0) {
			HistoryNode node = pop();
			final SlidePage2 async = new SlidePage2(activity,
					node.getFrameUuid(), node.getOldPageUuid(), null);
			async.execute();
			ret = true;

		}
		return ret;
	}

	public boolean existChildPage(String frameUuid) {
		boolean ret = false;

		Iterator<HistoryNode> i = this.iterator();
		while (i.hasNext()) {
			HistoryNode obj = i.next();
			if (obj.getFrameUuid().equals(frameUuid)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

}
