/*
 * Ordering over Ship with no added members, implemented by the comparators in this package.
 */
package app.data.sort;

import app.collect.order.Ordering;
import app.model.Ship;

public interface ItemComparator extends Ordering<Ship>
{
}
