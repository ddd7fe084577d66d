/*
 * String helpers for dollar formatting, ampersand unescaping, reversing and joining, and
 * null-or-empty checks.
 */
package app.util;

import java.util.Locale;

public abstract class StringUtil {

    /**
     * Uses the default locale, so the decimal mark can be a comma; e.g. 3.5 gives "$3.50" in an
     * English locale.
     */
    public static String formatDollars(double value) {
        return String.format(Locale.getDefault(), "$%.2f", value);
    }

    /**
     * Only "&amp;" is unescaped; other entities stay as they are.
     */
    public static String unescapeAmpersand(String original) {
        return original.replace("&amp;", "&");
    }

    /**
     * Reverses each string separately and joins them in argument order, e.g. ("ab", "cd") gives
     * "badc".
     */
    public static String reverseAndJoin(String... strings) {
        StringBuilder builder = new StringBuilder();
        for (String s : strings) {
            builder.append(new StringBuilder(s).reverse());
        }
        return builder.toString();
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
