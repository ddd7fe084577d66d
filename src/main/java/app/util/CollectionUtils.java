/*
 * Static helpers only; isNullOrEmpty and sizeOf just delegate to isEmpty and size, so each pair
 * gives the same answer for every input.
 */
package app.util;

import java.util.Collection;

/**
 * Null-safe collection checks: a null collection counts as empty, of size 0.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        // Short-circuits on null before calling isEmpty, so null and an empty list both give true.
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static int size(Collection<?> collection) {
        return collection != null ? collection.size() : 0;
    }

    public static int sizeOf(Collection<?> collection) {
        return size(collection);
    }
}
