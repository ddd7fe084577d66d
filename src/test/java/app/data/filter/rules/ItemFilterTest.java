/*
 * Checks CacheFilterFactory filters and the TradeItem orderings against a ShipCollection proxy
 * over the three ships in SHIPS. The static block fills SHIPS before any test runs. The proxy
 * answers getShip from that map and getPrice with 100 for ship 10 only. pass() runs a filter
 * through CollectionUtil.filterCollection, keeping input order. sorted() sorts a copy with
 * CollectionUtil.sortedCopy. Ship criteria are looked up through the target ship's id, so items
 * pointing at an unknown id drop out.
 */
package app.data.filter.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.cache.store.ShipCollection;
import app.collect.order.Ordering;
import app.collect.order.impl.KeyOrder;
import app.collect.order.impl.NameOrder;
import app.collect.order.impl.PositionOrder;
import app.collect.order.impl.ScoreOrder;
import app.collect.order.impl.ScorerOrder;
import app.collect.score.RelativeScorer;
import app.data.filter.CompositeFilter;
import app.data.filter.Filter;
import app.model.Hardpoints;
import app.model.ItemSource;
import app.model.Manufacture;
import app.model.Ship;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.CollectionUtil;
import app.util.FormatException;
import app.util.PairList;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Item filters and orders as ItemListFactory chains them. Ships: 10 (chassis 100, maker 7,
 * small combat), 11 (chassis 100, maker 8, large cargo), 12 (chassis 200, maker 7, small cargo).
 */
public class ItemFilterTest {
    private static final Map<Integer, Ship> SHIPS = new HashMap<>();
    /**
     * Every ShipCollection method other than getShip and getPrice answers null.
     */
    private static final ShipCollection COLLECTION = (ShipCollection) Proxy.newProxyInstance(
            ShipCollection.class.getClassLoader(), new Class<?>[]{ShipCollection.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getShip":
                        return SHIPS.get((Integer) args[0]);
                    case "getPrice": // reference price: 100 for ship 10 only
                        // Only items whose target ship id is 10 have a reference price; all others
                        // get null, so RelativeScorer cannot score them.
                        return ((TradeItem) args[0]).getShipId() == 10 ? 100.0 : null;
                    default:
                        return null;
                }
            });
    private final CacheFilterFactory factory = new CacheFilterFactory(COLLECTION);

    static {
        // ship() throws checked exceptions, so a failure here becomes an AssertionError while the
        // class initialises.
        try {
            SHIPS.put(10, ship(10, 100, 7, "small", "combat"));
            SHIPS.put(11, ship(11, 100, 8, "large", "cargo"));
            SHIPS.put(12, ship(12, 200, 7, "small", "cargo"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a ship through a ShipBuilder subclass whose setSpec does nothing and whose build()
     * returns an anonymous Ship. Its maker is named and coded "M" plus the maker id.
     */
    private static Ship ship(int id, int chassis, int makerId, String size, String type) throws Exception {
        Manufacture.ManufactureBuilder maker = new Manufacture.ManufactureBuilder();
        maker.setId(makerId);
        maker.setName("M" + makerId);
        maker.setCode("M" + makerId);
        maker.setIconUrl(new URL("http://localhost/m.png"));
        Ship.ShipBuilder builder = new Ship.ShipBuilder() {
            @Override
            public Ship build() throws FormatException {
                return new Ship(this) { };
            }

            @Override
            public <T extends Comparable<T>> Ship.ShipBuilder setSpec(int index, T spec) {
                return this;
            }
        };
        // The specs list is a proxy that answers every call with null.
        PairList<?> specs = (PairList<?>) Proxy.newProxyInstance(PairList.class.getClassLoader(),
                new Class<?>[]{PairList.class}, (proxy, method, args) -> null);
        return builder.setId(id).setName("S" + id).setChassisId(chassis).setSize(size).setType(type)
                .setProdStatus(Ship.ProductionStatus.FLIGHT_READY).setSpecs(specs)
                .setManufacturer(maker.build()).setHardpoints(new Hardpoints.HardpointsBuilder().build()).build();
    }

    /**
     * Builds a grey-market CCU from ship `from` to ship `to`; upgradeFrom is "from" followed by
     * the source id, for example "from1".
     */
    private static TradeItem item(String owner, String name, int from, int to, double price, int insurance, int quantity)
            throws FormatException {
        TradeItem.TradeItemBuilder builder = new TradeItem.TradeItemBuilder(ItemSource.GREY_MARKET, owner);
        builder.setType(ShipRole.CCU);
        builder.setName(name);
        builder.setUpgradeFrom("from" + from);
        builder.setSourceShipId(from);
        builder.setShipId(to);
        builder.setSellPrice(price);
        builder.setInsurance(insurance);
        builder.setQuantity(quantity);
        return builder.build();
    }

    private static List<TradeItem> pass(Filter<TradeItem> filter, TradeItem... items) {
        return CollectionUtil.filterCollection(Arrays.asList(items), filter);
    }

    @Test
    public void unsetCriteriaAddNoFilter() {
        CompositeFilter<TradeItem> filter = new CompositeFilter<>(16);
        filter.add(factory.byExactName(null));
        // -2 means unset here, whereas byKind(-1) below is a real criterion that matches LTI
        // insurance.
        filter.add(factory.byKind(-2));
        filter.add(factory.byVersion(-1));
        filter.add(factory.byHandle(-1));
        filter.add(factory.byItemId(-1));
        // Ship 99 is not in SHIPS, so the lookup gives null and no filter is added.
        filter.add(factory.byItemId(99)); // no such ship
        filter.add(factory.byPosition(-1));
        filter.add(factory.byName(null));
        // An empty key, a false ifEnabled and an empty id list count as unset, just as null does.
        filter.add(factory.byKey(""));
        filter.add(factory.ifEnabled(false));
        filter.add(factory.byIds(null));
        filter.add(factory.byPrimaryIds(Collections.emptyList()));
        filter.add(factory.byVersionIds(null));
        assertTrue(filter.isEmpty());
    }

    @Test
    public void itemCriteriaMatchOwnerInsuranceShipsAndPrice() throws FormatException {
        // Each item after `match` differs from it in exactly one field: owner, insurance, source
        // ship, target ship or price.
        TradeItem match = item("m", "a", 1, 10, 5, -1, 1);
        TradeItem otherOwner = item("n", "a", 1, 10, 5, -1, 1);
        TradeItem otherInsurance = item("m", "a", 1, 10, 5, 6, 1);
        TradeItem otherSource = item("m", "a", 2, 10, 5, -1, 1);
        TradeItem otherTarget = item("m", "a", 1, 11, 5, -1, 1);
        TradeItem free = item("m", "a", 1, 10, 0, -1, 1);
        CompositeFilter<TradeItem> filter = new CompositeFilter<>();
        // Read off the rejected items: byExactName tests the owner, byKind the insurance,
        // byVersion the source ship, byHandle the target ship, and ifEnabled(true) drops the
        // zero-price item.
        filter.add(factory.byExactName("m"));
        filter.add(factory.byKind(-1));
        filter.add(factory.byVersion(1));
        filter.add(factory.byHandle(10));
        filter.add(factory.ifEnabled(true));
        filter.add(factory.byType(ShipRole.CCU));
        assertEquals(Collections.singletonList(match),
                pass(filter, match, otherOwner, otherInsurance, otherSource, otherTarget, free));
        // byNames keeps every owner in the set, so only owner "n" is left out.
        assertEquals(Arrays.asList(match, otherInsurance, otherSource, otherTarget, free),
                pass(factory.byNames(new java.util.HashSet<>(Arrays.asList("m", "x"))), match, otherOwner, otherInsurance, otherSource, otherTarget, free));
    }

    @Test
    public void shipCriteriaLookUpTheTargetShip() throws FormatException {
        TradeItem to10 = item("m", "a", 1, 10, 5, -1, 1);
        TradeItem to11 = item("m", "a", 1, 11, 5, -1, 1);
        TradeItem to12 = item("m", "a", 1, 12, 5, -1, 1);
        TradeItem unknown = item("m", "a", 1, 99, 5, -1, 1);
        // Ship 11 has chassis 100, like ship 10, so both targets pass; the item aimed at 99 fails
        // the lookup.
        assertEquals(Arrays.asList(to10, to11), pass(factory.byItemId(11), to10, to11, to12, unknown)); // same chassis
        assertEquals(Arrays.asList(to10, to12), pass(factory.byName("small"), to10, to11, to12, unknown)); // size
        assertEquals(Arrays.asList(to11, to12), pass(factory.byKey("cargo"), to10, to11, to12, unknown)); // type
        // Ships 10 and 12 have maker 7.
        assertEquals(Arrays.asList(to10, to12), pass(factory.byPosition(7), to10, to11, to12, unknown)); // maker
    }

    @Test
    public void idListsMatchTargetOrSource() throws FormatException {
        TradeItem from1to10 = item("m", "a", 1, 10, 5, -1, 1);
        TradeItem from10to11 = item("m", "a", 10, 11, 5, -1, 1);
        TradeItem ship12 = item("m", "a", -1, 12, 5, -1, 1);
        // byIds matches a target or source of 10, so both of the first two items pass.
        assertEquals(Arrays.asList(from1to10, from10to11), pass(factory.byIds(Arrays.asList(10)), from1to10, from10to11, ship12));
        // byPrimaryIds looks only at the target, so the item from 10 to 11 is dropped.
        assertEquals(Collections.singletonList(from1to10), pass(factory.byPrimaryIds(Arrays.asList(10)), from1to10, from10to11, ship12));
        assertEquals(Collections.singletonList(ship12), pass(factory.byVersionIds(Arrays.asList(-1)), from1to10, from10to11, ship12));
        // Although ship12's source is -1, byIds(-1) matches nothing, while byVersionIds(-1) above
        // does match it.
        assertEquals(Collections.emptyList(), pass(factory.byIds(Arrays.asList(-1)), from1to10, from10to11, ship12));
    }

    @Test
    public void ordersSortByTheirKey() throws FormatException {
        TradeItem a = item("m", "beta", 1, 10, 120, 6, 3);   // 20 above the reference price
        TradeItem b = item("m", "Alpha", 2, 11, 40, -1, 1);  // LTI, no reference price
        TradeItem c = item("m", "alpha", 1, 12, 80, 120, 2); // no reference price
        assertEquals(Arrays.asList(b, c, a), sorted(ScoreOrder.INSTANCE, a, b, c));
        // "alpha" and "Alpha" tie on the name, ignoring case; c's upgradeFrom "from1" sorts before
        // b's "from2".
        assertEquals(Arrays.asList(c, b, a), sorted(NameOrder.INSTANCE, a, b, c)); // ties by upgradeFrom
        assertEquals(Arrays.asList(b, c, a), sorted(PositionOrder.INSTANCE, a, b, c));
        // Insurance sorts ascending (a 6, c 120) with b's -1 (LTI) placed last.
        assertEquals(Arrays.asList(a, c, b), sorted(KeyOrder.INSTANCE, a, b, c)); // LTI last
        // b and c have no reference price and come before a, which is scored against its reference
        // price of 100.
        assertEquals(Arrays.asList(b, c, a), sorted(new ScorerOrder<>(new RelativeScorer(COLLECTION)), a, b, c));
        assertNull(new RelativeScorer(COLLECTION).score(b));
    }

    private static List<TradeItem> sorted(Ordering<TradeItem> order, TradeItem... items) {
        // Copies the items into an ArrayList before sorting them.
        return CollectionUtil.sortedCopy(new ArrayList<>(Arrays.asList(items)), order);
    }
}
