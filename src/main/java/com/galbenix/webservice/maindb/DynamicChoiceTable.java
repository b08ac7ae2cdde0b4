package com.galbenix.webservice.maindb;

/**
 * Database declaration utility class for table "DynamicChoice".
 */
public final class DynamicChoiceTable {

    /**
     * Reads the first two comma-separated integers: "320,240" gives {320, 240}.
     */
    public static int[] getSize(final String columnValue) {
        String[] splitValue = columnValue.split(",");
        return new int[] { Integer.valueOf(splitValue[0]), Integer.valueOf(splitValue[1]) };
    }
}
