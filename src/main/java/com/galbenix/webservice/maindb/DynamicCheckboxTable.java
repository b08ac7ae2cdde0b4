/*
 * Converts a color column value made of comma-separated fractions into a packed Android color int
 * through one static parser that holds no state.
 */
package com.galbenix.webservice.maindb;

import android.graphics.Color;

/**
 * Database declaration utility class for table "DynamicCheckbox".
 */
public final class DynamicCheckboxTable {

    /**
     * Components are read in r,g,b,a order, but alpha is passed first to Color.argb. For example,
     * "1,0,0,0.5" gives alpha 127 (255*0.5 truncated) and red 255. Three parts give an opaque
     * color. Any other number of parts, or a part that is not a number, raises
     * IllegalArgumentException.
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
}
