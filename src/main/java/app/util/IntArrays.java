/*
 * Both conversions copy element by element in iteration order, so toIntArray(toSet(a)) returns the
 * distinct values of a in first-seen order.
 */
package app.util;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Conversions between int[] and Integer collections; both keep the element order.
 */
public final class IntArrays {
    private IntArrays() {
    }

    public static Set<Integer> toSet(int[] values) {
        // Twice the length, so adding every value never resizes the set.
        Set<Integer> set = new LinkedHashSet<>(values.length * 2);
        for (int value : values) {
            set.add(value);
        }
        return set;
    }

    public static int[] toIntArray(Collection<Integer> values) {
        int[] array = new int[values.size()];
        int i = 0;
        for (Integer value : values) {
            // Unboxing throws NullPointerException on a null element.
            array[i++] = value;
        }
        return array;
    }
}
