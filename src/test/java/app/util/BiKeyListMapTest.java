/*
 * Checks that a BiKeyListMap copy is independent of its original and keeps its lookups by first
 * and by second key in step.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BiKeyListMapTest {

    @Test
    public void copyKeepsBothIndexesOnOneListPerPair() {
        BiKeyListMap<Integer, Integer, String> original = new BiKeyListMap<>();
        original.addValue(1, 2, "a");
        original.addValue(3, 2, "b");

        BiKeyListMap<Integer, Integer, String> copy = new BiKeyListMap<>(original);
        copy.addValue(1, 2, "c");
        // The copy now holds "a" and "c" under (1, 2) and nothing under key 3; the original still
        // holds "a" and "b".
        copy.removeValue(3, 2, "b", 1);

        // The lookups by the second key see the copy's changes ...
        assertEquals(2, copy.countBySecond(2));
        assertEquals(2, copy.countByFirst(1));
        assertEquals(0, copy.countByFirst(3));
        // ... and the original is untouched.
        assertEquals(2, original.countBySecond(2));
        assertEquals(1, original.countByFirst(1));
    }
}
