package com.galbenix.ui.frame.history;

import android.view.View;

/**
 * One back-stack entry: which frame to restore and which page that frame showed before the change.
 */
public class HistoryNode {

	/**
	 * Frame Id
	 */
	private String frameUuid;

	/**
	 * Geri gidilme yapilden sonra eski sayfa frame/pagedan getirilir.
	 */
	private String oldPageUuid;

	/**
	 * Frame olusturulurken eski viewlerde burada saklanir.
	 */
	private View oldView;

	public String getFrameUuid() {
		return frameUuid;
	}

	public void setFrameUuid(String frameUuid) {
		this.frameUuid = frameUuid;
	}

	public String getOldPageUuid() {
		return oldPageUuid;
	}

	public void setOldPageUuid(String pageUuid) {
		this.oldPageUuid = pageUuid;
	}

	public void setOldView(View oldView) {
		this.oldView = oldView;
	}
}
