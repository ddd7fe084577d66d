/*
 * Returns a set of integer ids for a given SellItem.
 */
package app.model;

import java.util.Set;

public interface IdSetProvider {

    Set<Integer> getIds(SellItem item);
}
