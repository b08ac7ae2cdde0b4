/*
 * Parses two kinds of column text into values the UI can use. getColor reads color fractions, and
 * getSize reads a width-and-height style pair of integers. The two methods are independent and
 * keep no state.
 */
package com.galbenix.webservice.maindb;

import android.graphics.Color;

/**
 * Database declaration utility class for table "DynamicTextArea".
 */
public final class DynamicTextAreaTable {

    /**
     * For "0,1,0", the three parts give Color.rgb(0,255,0), which is opaque green. With a fourth
     * part, that last value becomes alpha, scaled by 255 and truncated. Other counts, or
     * non-numeric parts, throw IllegalArgumentException.
     */
    public static int getColor(final String columnValue) throws IllegalArgumentException {
        final String[] splitValue = columnValue.split(",");
        final double[] components = new double[splitValue.length];
        for (int i = 0; i < splitValue.length; i++) {
            try {
                components[i] = Double.valueOf(splitValue[i]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid color string. Expected in format 'r,g,b,a' with "
                        + "values from 0.0 to 1.0, but found '" + columnValue + "'.", e);
            }
        }
        int backgroundColor;
        if (components.length == 4) {
            backgroundColor = Color.argb((int) (255 * components[3]), (int) (255 * components[0]),
                    (int) (255 * components[1]), (int) (255 * components[2]));
        } else if (components.length == 3) {
            backgroundColor = Color.rgb(
                    (int) (255 * components[0]), (int) (255 * components[1]), (int) (255 * components[2]));
        } else {
            throw new IllegalArgumentException("Invalid color string. Expected in format 'r,g,b,a' with "
                    + "values from 0.0 to 1.0, but found '" + columnValue + "'.");
        }
        return backgroundColor;
    }

    /**
     * For "320,240", this returns {320, 240}. Parts after the second are ignored. Fewer than two
     * parts cause ArrayIndexOutOfBoundsException, and spaces or non-integer text cause
     * NumberFormatException.
     */
    public static int[] getSize(final String columnValue) {
        String[] splitValue = columnValue.split(",");
        return new int[] { Integer.valueOf(splitValue[0]), Integer.valueOf(splitValue[1]) };
    }
}
