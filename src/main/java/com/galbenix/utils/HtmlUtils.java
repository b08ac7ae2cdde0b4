package com.galbenix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HtmlUtils {

	/**
	 * Decodes the HTML entities of a text: the named ones amp, lt, gt, quot, apos and nbsp, and
	 * numeric ones such as #233 or #xE9. Unknown entities stay as they are; null gives null.
	 */
	public static String unescape(String text) {
		if (text == null || text.indexOf('&') < 0) {
			return text;
		}
		StringBuilder out = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = c == '&' ? text.indexOf(';', i) : -1;
			if (end > i + 1 && end - i <= 10) {
				String entity = text.substring(i + 1, end);
				String decoded = decode(entity);
				if (decoded != null) {
					out.append(decoded);
					i = end + 1;
					continue;
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}

	private static String decode(String entity) {
		if (entity.equals("amp")) return "&";
		if (entity.equals("lt")) return "<";
		if (entity.equals("gt")) return ">";
		if (entity.equals("quot")) return "\"";
		if (entity.equals("apos")) return "'";
		if (entity.equals("nbsp")) return "\u00a0";
		if (entity.startsWith("#")) {
			try {
				int code = entity.startsWith("#x") || entity.startsWith("#X")
						? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1));
				return new String(Character.toChars(code));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return null;
	}

	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * POSTs the form body to the url and returns the answer. When the request fails the answer is
	 * empty.
	 */
	public static InputStream postPage(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			return conn.getInputStream();
		} catch (IOException e) {
			Log.e("HtmlUtils", "POST to " + url + " failed", e);
			return new ByteArrayInputStream(new byte[0]);
		}
	}
}
