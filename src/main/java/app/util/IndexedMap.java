package app.util;

import java.util.HashMap;

/**
 * Unlike {@link HashMap} -- it has auto-incrementing key from 0.
 */
public final class IndexedMap<T> extends HashMap<Integer, T> {

    private int nextIndex = 0;

    /**
     * @param t value
     * @return new key at which given value was mapped.
     */
    public int append(T t) {
        put(nextIndex, t);
        // Returns the key used, then advances it. Keys are never reused after removal, and a later
        // append overwrites a key put by hand.
        return nextIndex++;
    }
}
