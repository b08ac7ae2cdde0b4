package com.galbenix.delivery.utils;

import com.galbenix.utils.HtmlUtils;

/**
 * Text helpers of the delivery screens. Both delegate to the app's own helpers, which do the work.
 */
public class StringUtils {

	public static String unescapeHtml(String text) {
		return HtmlUtils.unescape(text);
	}

	public static String unescapeStringEnd(String text) {
		return com.galbenix.utils.StringUtils.unescapeStringEnd(text);
	}
}
