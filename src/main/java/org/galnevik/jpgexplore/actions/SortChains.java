/*
 * Turns an ItemSelectionFilter into a filter chain and an ordering for sell items. getChain picks
 * a chain by the filter's mode: every chain starts from the same base of optional criteria and
 * then adds mode-specific role and id rules. getComparator picks an ordering by sort mode, either
 * one of the local comparators or a trade-item sorter mapped onto sell items. The ship store
 * serves twice, as the ItemListFactory source and as the price provider for the price-delta score.
 */
package org.galnevik.jpgexplore.actions;

import android.util.Log;

import app.cache.store.ShipCollection;
import app.model.PriceProvider;
import app.model.SellItem;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.CompareUtil;
import app.data.filter.CompositeFilter;
import app.data.filter.Filter;
import app.data.filter.rules.InnerFilter;
import app.collect.order.Ordering;
import app.collect.order.impl.MappedOrder;
import app.collect.order.impl.ScorerOrder;
import app.collect.score.Scorer;

import org.galnevik.jpgexplore.filter.ItemSelectionFilter;

/**
 * Manages item sorting and list item selection.
 */
public final class SortChains {

    private final static String TAG = SortChains.class.getSimpleName();

    /**
     * Builds each trade-item filter from the same params and store. A null result means the
     * criterion is unset.
     */
    private final ItemListFactory chainBuilder;

    private final ItemSelectionFilter params;

    /**
     * Scores a sell item by how far its sell price is from the stored base price; sort mode 5 uses
     * it.
     */
    private final Scorer<SellItem> priceDelta;

    public SortChains(ItemSelectionFilter params, ShipCollection shipStore) {
        this.chainBuilder = new ItemListFactory(params, shipStore);
        this.params = params;
        this.priceDelta = new PriceDeltaExtractor(shipStore);
    }

    /**
     * A null filter adds nothing, so unset criteria never narrow the chain. Non-null trade-item
     * filters are wrapped in InnerFilter so they can sit in the sell-item chain.
     */
    private static void addIfPresent(CompositeFilter<SellItem> chain, Filter<TradeItem> newChain) {
        if (newChain != null) {
            chain.add(new InnerFilter(newChain));
        }
    }

    /**
     * Each call builds a new chain, so the mode-specific methods can append to it without
     * affecting one another.
     */
    private CompositeFilter<SellItem> baseChain() {
        final CompositeFilter<SellItem> chain = new CompositeFilter<>(16);

        addIfPresent(chain, chainBuilder.byExactName(params.getOwnerName()));
        addIfPresent(chain, chainBuilder.byExactName(params.getOwnerName()));

        addIfPresent(chain, chainBuilder.byKind(params.getInsurance()));

        addIfPresent(chain, chainBuilder.byVersion(params.getSourceShipId()));
        addIfPresent(chain, chainBuilder.byHandle(params.getDestShipId()));

        addIfPresent(chain, chainBuilder.byItemId(params.getChassisShipId()));
        addIfPresent(chain, chainBuilder.byPosition(params.getManufacturerId()));

        addIfPresent(chain, chainBuilder.byName(params.getShipSize()));
        addIfPresent(chain, chainBuilder.byKey(params.getShipType()));

        addIfPresent(chain, chainBuilder.ifEnabled(params.isOnlyValuable()));

        // This adds the local filter, which passes only items whose hasChanges is true.
        if (params.isOnlyNoSync()) {
            chain.add(ValuableFilter.INSTANCE);
        }

        return chain;
    }

    /**
     * Used for mode 0 and as the fallback for unknown modes. It adds no role rule and matches ids
     * with byIds.
     */
    private CompositeFilter<SellItem> shipChain() {
        final CompositeFilter<SellItem> chain = baseChain();

        addIfPresent(chain, chainBuilder.byIds(params.getShipIdList()));

        return chain;
    }

    /**
     * This chain and ccuBuyChain both match ids with byPrimaryIds but restrict to different roles:
     * SHIP here and CCU there.
     */
    private CompositeFilter<SellItem> shipCcuChain() {
        final CompositeFilter<SellItem> chain = baseChain();

        addIfPresent(chain, chainBuilder.byType(ShipRole.SHIP));

        addIfPresent(chain, chainBuilder.byPrimaryIds(params.getShipIdList()));

        return chain;
    }

    private CompositeFilter<SellItem> ccuSellChain() {
        final CompositeFilter<SellItem> chain = baseChain();

        addIfPresent(chain, chainBuilder.byType(ShipRole.CCU));

        addIfPresent(chain, chainBuilder.byVersionIds(params.getShipIdList()));

        return chain;
    }

    /**
     * Same structure as ccuSellChain, but ids are matched with byPrimaryIds instead of
     * byVersionIds.
     */
    private CompositeFilter<SellItem> ccuBuyChain() {
        final CompositeFilter<SellItem> chain = baseChain();

        addIfPresent(chain, chainBuilder.byType(ShipRole.CCU));

        addIfPresent(chain, chainBuilder.byPrimaryIds(params.getShipIdList()));

        return chain;
    }

    private CompositeFilter<SellItem> ccuChain() {
        final CompositeFilter<SellItem> chain = baseChain();

        addIfPresent(chain, chainBuilder.byType(ShipRole.CCU));

        addIfPresent(chain, chainBuilder.byIds(params.getShipIdList()));

        return chain;
    }

    /**
     * Returns null when the sort mode is not 1, 3 or 5 and the factory has no trade sorter, so
     * callers must accept a null ordering.
     */
    public Ordering<SellItem> getComparator() {
        final int sortMode = params.getSortMode();
        // Modes 1, 3 and 5 sort sell items directly, others delegate to the trade item sorter
        switch (sortMode) {
            case 1:
                return PriceComparator.INSTANCE;
            case 5:
                return new ScorerOrder<>(priceDelta);
            case 3:
                return NameComparator.INSTANCE;
            default:
                // MappedOrder adapts the trade-item ordering so it can order sell items.
                Ordering<TradeItem> tradeSorter = chainBuilder.createSorter();
                if (tradeSorter != null) {
                    return new MappedOrder(tradeSorter);
                }
        }
        return null;
    }

    /**
     * Modes 0 to 4 each pick one chain builder.
     */
    public CompositeFilter<SellItem> getChain() {
        final int mode = params.getMode();
        switch (mode) {
            case 0:
                return shipChain();
            case 1:
                return ccuChain();
            case 2:
                return shipCcuChain();
            case 3:
                return ccuSellChain();
            case 4:
                return ccuBuyChain();
            // An unknown mode is logged but still yields the ship chain, so this method never
            // returns null.
            default:
                Log.w(TAG, "Wrong mode: " + mode);
                return shipChain();
        }
    }

    /**
     * Orders items by ascending pledge count, compared as ints.
     */
    private static final class NameComparator implements Ordering<SellItem> {

        static final NameComparator INSTANCE = new NameComparator();

        @Override
        public int compare(SellItem object1, SellItem object2) {
            return CompareUtil.compareInts(object1.getPledgeCount(), object2.getPledgeCount());
        }
    }

    /**
     * Orders items by ascending sell price. Double.compare gives NaN a consistent place in the
     * order.
     */
    private static final class PriceComparator implements Ordering<SellItem> {

        static final PriceComparator INSTANCE = new PriceComparator();

        @Override
        public int compare(SellItem object1, SellItem object2) {
            return Double.compare(object1.getSellPrice(), object2.getSellPrice());
        }
    }

    /**
     * Passes only items whose hasChanges is true. The shared instance is added to the base chain
     * when only-no-sync is set.
     */
    private static final class ValuableFilter implements Filter<SellItem> {

        static final ValuableFilter INSTANCE = new ValuableFilter();

        @Override
        public boolean test(SellItem value) {
            return value.hasChanges();
        }
    }

    /**
     * The provider is the ship store passed in by SortChains.
     */
    private static final class PriceDeltaExtractor implements Scorer<SellItem> {

        private final PriceProvider priceProvider;

        PriceDeltaExtractor(PriceProvider priceProvider) {
            this.priceProvider = priceProvider;
        }

        @Override
        public Double score(SellItem object) {
            final Double basePrice = priceProvider.getPrice(object.getBaseItem());
            // Returns null when the base item has no price, so the scorer gets no value for that
            // item. For example, a sell price of 120 over a base price of 100 scores 20.
            return (basePrice != null) ? object.getSellPrice() - basePrice : null;
        }
    }
}
