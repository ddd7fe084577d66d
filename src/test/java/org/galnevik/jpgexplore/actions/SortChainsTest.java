package org.galnevik.jpgexplore.actions;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.cache.store.ShipCollection;
import app.model.ItemSource;
import app.model.SellItem;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.CollectionUtil;
import app.util.FormatException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galnevik.jpgexplore.filter.ItemSelectionFilter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The seller's items as SellerItemsFragment narrows and orders them: SortChains over its ItemSelectionFilter, applied
 * as SellerItemsManager.queryShips applies them. Base prices: ship 101 $40, ship 201 $30, ship 103 none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SortChainsTest {
    private static final Map<Integer, Double> BASE = Map.of(101, 40.0, 201, 30.0);
    private static final ShipCollection SHIPS = (ShipCollection) Proxy.newProxyInstance(
            ShipCollection.class.getClassLoader(), new Class<?>[]{ShipCollection.class}, (proxy, method, args) ->
                    method.getName().equals("getPrice") ? BASE.get(((TradeItem) args[0]).getShipId()) : null);

    private static SellItem item(int id, int from, int to, double price, int quantity, boolean unsynced)
            throws FormatException {
        TradeItem.TradeItemBuilder base = new TradeItem.TradeItemBuilder(ItemSource.SELLER_ITEMS, "Demo Pilot");
        base.setType(from == -1 ? ShipRole.SHIP : ShipRole.CCU);
        base.setName("S" + to);
        if (from != -1) {
            base.setUpgradeFrom("S" + from);
            base.setSourceShipId(from);
        }
        base.setInsurance(-1);
        base.setShipId(to);
        base.setSellPrice(price);
        base.setQuantity(quantity);
        // An item put on sale from a hangar stays in pledge mode, with changes, until a sync.
        return new SellItem.SellItemBuilder(base.build(), id, unsynced).build();
    }

    private static List<SellItem> shown(ItemSelectionFilter.Builder params, List<SellItem> all) {
        SortChains order = new SortChains(params.build(), SHIPS);
        return CollectionUtil.filterSortedCollection(all, order.getChain(), order.getComparator());
    }

    @Test
    public void modesCriteriaAndSortOrdersOfTheSellList() throws FormatException {
        SellItem sparrow = item(1, -1, 101, 45, 1, false);
        SellItem heron = item(2, 101, 103, 80, 1, true);
        SellItem tern = item(3, 103, 201, 50, 2, false);
        List<SellItem> all = List.of(sparrow, heron, tern);
        ItemSelectionFilter.Builder params = new ItemSelectionFilter.Builder();
        assertEquals(all, shown(params, all));

        params.setSortMode(1); // price
        assertEquals(List.of(sparrow, tern, heron), shown(params, all));
        params.setSortMode(3); // quantity
        assertEquals(List.of(sparrow, heron, tern), shown(params, all));
        params.setSortMode(5); // profit over the base price; no base price first
        assertEquals(List.of(heron, sparrow, tern), shown(params, all));

        // Ship 103: upgrades to or from it (mode 1), from it only (3); ship 101 as a ship (2).
        params.setShipIdList(new ArrayList<>(List.of(103)));
        params.setMode(1);
        assertEquals(List.of(heron, tern), shown(params, all));
        params.setMode(3);
        assertEquals(List.of(tern), shown(params, all));
        params.setShipIdList(new ArrayList<>(List.of(101)));
        params.setMode(2);
        assertEquals(List.of(sparrow), shown(params, all));

        // "No sync": only the items with changes the sheet has not seen.
        params.setMode(0);
        params.setShipIdList(null);
        params.setOnlyNoSync(true);
        assertEquals(List.of(heron), shown(params, all));
    }
}
