/*
 * Turns a stored color string of comma-separated 0.0 to 1.0 fractions into an Android color int
 * using a single stateless static method.
 */
package com.galbenix.webservice.maindb;

import android.graphics.Color;

/**
 * Database declaration utility class for table "DynamicPages".
 */
public final class DynamicPagesTable {

    /**
     * Each part is scaled by 255 and truncated, so 0.5 becomes 127. Four parts map r,g,b,a, with
     * the last one becoming alpha; three parts give full opacity. Any other count, or a
     * non-numeric part, is wrapped in IllegalArgumentException.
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
        // For example, "0,0,1,1" gives opaque blue, because components[3] is the alpha argument.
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
