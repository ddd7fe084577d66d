/*
 * Constants built once at class initialisation. Two strings are joined from fixed segments,
 * DEFAULT_VALUE takes the second of them, and CONFIG_INSTANCE is taken from copy() on
 * SearchOptions.DEEP.
 */
package org.galnevik.jpgexplore;

import app.search.ranking.SearchOptions;
import app.util.StringUtil;

public abstract class AppConstants {
    /**
     * Both values are built once, at class initialisation, by joining fixed segments with
     * StringUtil.reverseAndJoin.
     */
    private static final String PRIMARY_VALUE = StringUtil.reverseAndJoin("a6z1", "oEs7", "63k1",
            "iAzE", "vkuz", "YUUy", "AJUi", "ndJe", "6LUg", "lXTX", "IiLG");
    private static final String SECONDARY_VALUE = StringUtil.reverseAndJoin("Gko1", "y8aZ", "UdRp",
            "yf7r", "eyUT", "b1RO", "xe4A", "6mFR", "9EzJ", "dBMP", "IDrO");

    public static final String DEFAULT_VALUE;
    public static final SearchOptions CONFIG_INSTANCE;

    static {
        // PRIMARY_VALUE is only read inside this class.
        DEFAULT_VALUE = SECONDARY_VALUE;
        CONFIG_INSTANCE = SearchOptions.DEEP.copy();
    }
}
