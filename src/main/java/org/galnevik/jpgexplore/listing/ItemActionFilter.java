/*
 * Decides, for a trade item and an integer mode code, whether that mode applies given the current
 * ship-list arguments and a ship collection. Each code compares one part of the list state with
 * the item: source and destination ship ids, an id list, the list mode, insurance, owner or
 * chassis. Some codes instead compare the manufacturer, size or type of the item's ship, looked up
 * in the collection. Unknown codes are accepted.
 */
package org.galnevik.jpgexplore.listing;

import app.cache.store.ShipCollection;
import app.model.Ship;
import app.model.TradeItem;
import app.util.CompareUtil;

import org.galnevik.jpgexplore.actions.ButtonFilter;
import org.galnevik.jpgexplore.filter.ShipListParams;

import java.util.ArrayList;

public class ItemActionFilter implements ButtonFilter<TradeItem> {
    private final ShipListParams stateSource;
    private final ShipCollection criteria;

    public ItemActionFilter(ShipListParams stateSource, ShipCollection criteria) {
        this.stateSource = stateSource;
        this.criteria = criteria;
    }

    /**
     * True for every status except 1, 3 and 4.
     */
    private static boolean isUnlistedStatus(int status) {
        return status != 1 && status != 4 && status != 3;
    }

    private boolean isSizeMismatch(TradeItem res, String size) {
        // With no size set the check returns true. Otherwise a ship missing from the collection
        // returns false, so only a known ship with a different size counts as a mismatch.
        if (size != null) {
            Ship ship = this.criteria.getShip(res.getShipIdentifier());
            return ship != null && !CompareUtil.equalsNullSafe(ship.getSize(), size);
        } else {
            return true;
        }
    }

    /**
     * A null list counts as not containing the id.
     */
    private static boolean isNotInList(ArrayList<Integer> list, int id) {
        return list == null || !list.contains(id);
    }

    private boolean isDifferentId(TradeItem res, int id) {
        // An id of -1 returns true without a lookup. Otherwise only a known ship whose
        // manufacturer id differs returns true.
        if (id != -1) {
            Ship ship = this.criteria.getShip(res.getShipIdentifier());
            return ship != null && ship.getManufacturer().getId() != id;
        } else {
            return true;
        }
    }

    private boolean isNameMismatch(TradeItem res, String name) {
        // Same pattern as the size check: a null type returns true, and an unknown ship returns
        // false.
        if (name != null) {
            Ship ship = this.criteria.getShip(res.getShipIdentifier());
            return ship != null && !CompareUtil.equalsNullSafe(ship.getType(), name);
        } else {
            return true;
        }
    }

    @Override
    public boolean accept(TradeItem res, int mode) {
        switch(mode) {
            case 20:
                // False only when both ids equal the item's. For example, state source 5 and
                // destination 7 against an item from 5 to 8 gives true.
                return this.stateSource.getSourceShipId() != res.getSourceShipId() || this.stateSource.getDestShipId() != res.getShipId();
            case 21:
                // The item's ship id must differ from the destination id and be absent from the id
                // list.
                return this.stateSource.getDestShipId() != res.getShipId() && isNotInList(this.stateSource.getShipIdList(), res.getShipId());
            case 22:
                // Same as the previous case, applied to the item's source ship id.
                return this.stateSource.getSourceShipId() != res.getSourceShipId() && isNotInList(this.stateSource.getShipIdList(), res.getSourceShipId());
            case 23:
                return isUnlistedStatus(this.stateSource.getMode());
            case 24:
                return this.stateSource.getMode() != 2;
            case 25:
                return isUnlistedStatus(this.stateSource.getMode()) && this.stateSource.getInsurance() != res.getInsurance();
            case 26:
                return !CompareUtil.equalsNullSafe(this.stateSource.getOwnerName(), res.getOwner());
            case 27:
                return this.stateSource.getChassisShipId() == -1;
            case 28:
                return this.isDifferentId(res, this.stateSource.getManufacturerId());
            case 29:
                return this.isSizeMismatch(res, this.stateSource.getShipSize());
            case 30:
                return this.isNameMismatch(res, this.stateSource.getShipType());
            case 31:
                return !this.stateSource.isOnlyValuable();
            default:
                return true;
        }
    }
}
