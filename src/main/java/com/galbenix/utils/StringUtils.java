package com.galbenix.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Parsing of the text values found in the downloaded content databases.
 */
public class StringUtils {

	private static final float DEFAULT_FONT_SIZE = 16f;

	/**
	 * Parses "#RRGGBB" or "#AARRGGBB" (the "#" may be left out). Returns null for null or
	 * unreadable text.
	 */
	public static Integer parseColor(String color) {
		if (color == null) {
			return null;
		}
		String value = color.trim();
		if (!value.startsWith("#")) {
			value = "#" + value;
		}
		try {
			return Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * A font is given as "Name,Size", for example "Helvetica-Bold,14". Returns the size, or 16
	 * when there is none.
	 */
	public static float parseFontSize(String font) {
		String[] settings = font.split(",");
		if (settings.length > 1) {
			try {
				return Float.parseFloat(settings[1].trim());
			} catch (NumberFormatException e) {
				// fall back to the default size
			}
		}
		return DEFAULT_FONT_SIZE;
	}

	/**
	 * Returns the typeface named by the "Name,Size" font, bold or italic as its name says.
	 */
	public static Typeface parseTypeface(Context context, String font) {
		String name = font.split(",")[0].trim();
		String lower = name.toLowerCase();
		int style = Typeface.NORMAL;
		if (lower.contains("bold") || lower.contains("heavy")) {
			style |= Typeface.BOLD;
		}
		if (lower.contains("italic") || lower.contains("oblique")) {
			style |= Typeface.ITALIC;
		}
		String family = name.split("-")[0];
		return Typeface.create(family, style);
	}

	/**
	 * Turns the escaped line ends stored in descriptions ("\\r\\n", "\\n") into real ones and
	 * decodes HTML entities.
	 */
	public static String unescapeStringEnd(String text) {
		if (text == null) {
			return null;
		}
		return HtmlUtils.unescape(text.replace("\\r\\n", "\n").replace("\\n", "\n"));
	}

	/**
	 * True when both are the same text, ignoring case: an index section letter and the first
	 * letter of a name.
	 */
	public static boolean match(String text, String other) {
		return text != null && text.equalsIgnoreCase(other);
	}
}
