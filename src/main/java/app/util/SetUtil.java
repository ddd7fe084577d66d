/*
 * Set helpers that build androidx ArraySet results, with null meaning an absent set.
 */
package app.util;

import androidx.collection.ArraySet;

import java.util.Iterator;
import java.util.Set;

public abstract class SetUtil {

    /**
     * Returns the input itself when it already fits. Otherwise it builds a new set of the first
     * maxNumber elements in iteration order, e.g. a 5-element set with maxNumber 3 gives its first
     * 3.
     */
    public static <T> Set<T> firstN(Set<T> set, int maxNumber) {
        if (set.size() <= maxNumber) {
            return set;
        }

        Set<T> newSet = new ArraySet<>(maxNumber);
        Iterator<T> iter = set.iterator();
        int i = 0;
        while (i < maxNumber && iter.hasNext()) {
            newSet.add(iter.next());
            i++;
        }
        return newSet;
    }

    /**
     * Null only when both inputs are null. Otherwise the result is a new set, never one of the
     * inputs.
     */
    public static <T> Set<T> union(Set<T> set1, Set<T> set2) {
        Set<T> newSet = null;
        if (set1 != null) {
            newSet = new ArraySet<>(set1);
        }
        if (set2 != null) {
            if (newSet == null) {
                newSet = new ArraySet<>(set2);
            } else {
                newSet.addAll(set2);
            }
        }
        return newSet;
    }

    /**
     * Null for a null or empty set1. Otherwise a copy of set1 with set2's elements removed.
     */
    public static <T> Set<T> difference(Set<T> set1, Set<T> set2) {
        if (set1 == null || set1.isEmpty()) {
            return null;
        }
        Set<T> newSet = new ArraySet<T>(set1);
        newSet.removeAll(set2);
        return newSet;
    }
}
