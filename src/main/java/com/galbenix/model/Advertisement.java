/*
 * Mutable holder that pairs a banner Bitmap with an identifier and an action and value pair of
 * strings; it runs nothing itself.
 */
package com.galbenix.model;

import android.graphics.Bitmap;

/**
 * Banner advertisement with the action run when it is tapped.
 */
public class Advertisement {

	private String uuid;
	private String action;
	private String value;
	/**
	 * The setter keeps the caller's Bitmap reference, so a later change to that Bitmap shows
	 * through getBanner.
	 */
	private Bitmap banner;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Bitmap getBanner() {
		return banner;
	}

	public void setBanner(Bitmap banner) {
		this.banner = banner;
	}
}
