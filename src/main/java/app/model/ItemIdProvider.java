/*
 * Returns a set of integer ids for a given TradeItem.
 */
package app.model;

import java.util.Set;

public interface ItemIdProvider {

    Set<Integer> getIds(TradeItem item);
}
