/*
 * Comparison and enum-lookup helpers that accept nulls. The enum lookups either throw
 * FormatException or fall back to a default.
 */
package app.util;

public final class CompareUtil {

    /**
     * Returns only -1, 0 or 1, by comparing rather than subtracting, so extreme values cannot
     * overflow.
     */
    public static int compareInts(int i, int j) {
        if (i < j) {
            return -1;
        } else {
            return i == j ? 0 : 1;
        }
    }

    /**
     * Null sorts before any string, and equal strings or two nulls give 0. Otherwise case is
     * ignored, e.g. "abc" against "ABD" is negative.
     */
    public static int compareStrings(String s, String t) {
        if (equalsNullSafe(s, t)) {
            return 0;
        }

        if (s == null) {
            return -1;
        } else if (t == null) {
            return 1;
        } else {
            return s.compareToIgnoreCase(t);
        }
    }

    /**
     * Both a null name and an unknown or wrongly cased name end in FormatException.
     */
    public static <T extends Enum<T>> T enumValueOrThrow(Class<T> enumClass, String value) throws FormatException {
        if (value == null) {
            throw new FormatException("Enum value is null");
        }

        try {
            return Enum.valueOf(enumClass, value);
        } catch (IllegalArgumentException iae) {
            throw new FormatException(iae);
        }
    }

    /**
     * Case-sensitive. A null or unknown name returns defaultValue instead of throwing.
     */
    public static <T extends Enum<T>> T enumValueOrDefault(Class<T> enumClass, String value, T defaultValue) {
        if (value != null) {
            try {
                return Enum.valueOf(enumClass, value);
            } catch (IllegalArgumentException iae) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * The identity check comes first, so two nulls are equal. Otherwise o1's equals decides.
     */
    public static boolean equalsNullSafe(Object o1, Object o2) {
        return (o1 == o2) || (o1 != null && o1.equals(o2));
    }
}
