package com.ixnedor.utils;

import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class Utils {

	/**
	 * Device id built from the hardware description only (no permission needed), so it stays the
	 * same across installs on one device model and build.
	 */
	public static String getUniquePsuedoID() {
		String hw = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL
				+ Build.PRODUCT + Build.HARDWARE;
		return UUID.nameUUIDFromBytes(hw.getBytes()).toString();
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of s.
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Push tags from the comma-separated interests string ("SALES & EVENTS,DINING,"): one tag per
	 * non-empty entry.
	 */
	public static Set<String> getUATags(String interests) {
		Set<String> tags = new LinkedHashSet<String>();
		if (interests != null) {
			for (String tag : interests.split(",")) {
				if (tag.trim().length() > 0) {
					tags.add(tag.trim());
				}
			}
		}
		return tags;
	}
}
