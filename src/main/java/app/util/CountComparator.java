/*
 * Sorts CountedObject instances from highest count to lowest.
 */
package app.util;

import java.util.Comparator;

final class CountComparator implements Comparator<CountedObject> {

    @Override
    public int compare(CountedObject o1, CountedObject o2) {
        // arguments swapped for descending order
        return CompareUtil.compareInts(o2.count, o1.count);
    }
}
