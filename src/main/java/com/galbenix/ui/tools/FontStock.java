/*
 * Applies a custom typeface and a text size to a TextView from a style string such as
 * "Avenir-Light". The part before the first dash picks a family constant and the part after it a
 * weight, and the matching font name from string resources is loaded through TC2Application. The
 * enum also carries postfix data for each constant and a helper that renders an int as eight hex
 * digits.
 */
package com.galbenix.ui.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;

import java.util.EnumSet;

public enum FontStock {
		AVENIR("ltstd") {
		},
		HELVETICA("") {
		};

	enum GenericFamily {
		HEAVY,
		LIGHT, MEDIUM, ROMAN
	}

	/**
	 * Fills the 8 characters from the right, one nibble per step; e.g. 255 gives "000000FF", and
	 * -1 gives "FFFFFFFF" because the signed shift keeps filling with ones.
	 */
	public static String decToHex(int dec) {

		StringBuilder hexBuilder = new StringBuilder(8);

		hexBuilder.setLength(8);

		for (int i = 7; i >= 0; --i) {

			int j = dec & 0x0F;

			hexBuilder.setCharAt(i, hexDigits[j]);

			dec >>= 4;

		}

		return hexBuilder.toString();

	}

	String family = "";

	String[] properties;

	/**
	 * family becomes the postfix and properties its dash-separated parts; an empty postfix, as for
	 * HELVETICA, leaves properties null.
	 */
	private FontStock(String postfix) {
		if (postfix.length() > 0) {
			family += postfix;
			properties = family.split("-");
			if (properties != null) {
				for (int i = 0; i < properties.length; i++) {
					for (GenericFamily generic : EnumSet.allOf(GenericFamily.class))
						if (properties[i].equals(generic))
							System.out.println("font:: " + properties[i]);

				}

			}
		}

	}

	private static final char[] hexDigits = {

	'0', '1', '2', '3', '4', '5', '6', '7',

	'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static void setTextTypeface(String typeface, TextView textView, Context context) {

		if (!TextUtils.isEmpty(typeface)) {
			String[] fontSettings = typeface.split("-");
			// A string without a dash, such as "Avenir", leaves the typeface unchanged.
			if (fontSettings.length >= 2) {

				for (FontStock family : EnumSet.allOf(FontStock.class)) {
					// The family match is a case-insensitive substring test, so "MyAvenirPro"
					// matches AVENIR. Weights are tried in the order light, medium, heavy, roman,
					// and the first hit returns.
					if (fontSettings[0].toLowerCase().contains(family.toString().toLowerCase())) {
						String fontWeight = fontSettings[1].toLowerCase();
						if (fontWeight.contains(GenericFamily.LIGHT.name().toLowerCase())) {
							textView.setTypeface(TC2Application.get(context.getApplicationContext(), TC2Application.getAppContext().getResources()
									.getString(R.string.avenir_font_light)));
							return;
						} else if (fontWeight.contains(GenericFamily.MEDIUM.name().toLowerCase())) {
							textView.setTypeface(TC2Application.get(context.getApplicationContext(), TC2Application.getAppContext().getResources()
									.getString(R.string.avenir_font_medium)));
							return;
						} else if (fontWeight.contains(GenericFamily.HEAVY.name().toLowerCase())) {
							textView.setTypeface(TC2Application.get(context.getApplicationContext(), TC2Application.getAppContext().getResources()
									.getString(R.string.avenir_font_heavy)));
							return;
						} else if (fontWeight.contains(GenericFamily.ROMAN.name().toLowerCase())) {
							textView.setTypeface(TC2Application.get(context.getApplicationContext(), TC2Application.getAppContext().getResources()
									.getString(R.string.avenir_font_roman)));
							
							return;
						}

					}

				}

			}

		}
	}

	public static void setTextSize(int font_size, TextView textView) {
		// The size is in scaled pixels, so it follows the user's font scale setting.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
	}
}
