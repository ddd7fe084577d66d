/*
 * Extends the ordinal path with a second running total that counts only items options.isSelectable
 * accepts, and makes that total the score and the first sort key. put, pick and offer update both
 * totals together, so the same pairing of each add with one pick keeps them consistent. When
 * choosing from a bucket it prefers items that are not selectable. It stores and restores the
 * extra total through its own writeTo key, loader and builder.
 */
package app.upgrade.search;

import app.model.TradeItem;
import app.search.ranking.Direction;
import app.search.ranking.Result;
import app.search.ranking.ResultPool;
import app.search.ranking.SearchOptions;
import app.storage.bundle.Bundle2;
import app.util.Logger;

import java.util.ArrayList;

/**
 * A stored path of TradeItems that also keeps the summed {@link TradeItem#getSellPrice()} of its selectable items
 */
final class RemainingPricePath extends OrdinalPricePath {

    /**
     * Sum of the sell prices of selectable items only; an empty path has 0.
     */
    private double remainingPrice;

    private RemainingPricePath(int maxSz) {
        super(maxSz);
    }

    private RemainingPricePath(RemainingPriceBuilder builder){
        super(builder);
        this.remainingPrice = builder.remainingPrice;
    }

    /* copy constructor */
    private RemainingPricePath(RemainingPricePath other) {
        super(other);
        this.remainingPrice = other.remainingPrice;
    }

    @Override
    public final double getScore() {
        return remainingPrice;
    }

    @Override
    public int compareTo(Result o) {
        RemainingPricePath other = (RemainingPricePath) o;
        // The cast fails for results that are not RemainingPricePath. Example: remaining prices 5
        // and 7 put the first ahead whatever the totals; on equal remaining prices the base order
        // by total, then depth, decides.
        int cmp = Double.compare(this.getRemainingPriceValue(), other.getRemainingPriceValue());
        if (cmp != 0) {
            return cmp;
        }
        return super.compareTo(other);
    }

    /**
     * Only the price of a selectable item is taken off the remaining price
     * @inheritDoc
     */
    @Override
    public TradeItem pick(SearchOptions options) {
        // Mirrors put: the price is taken off only when the popped item is selectable, so a
        // put/pick pair leaves remainingPrice unchanged if options.isSelectable gives the same
        // answer both times.
        TradeItem item = super.pick(options);
        if (options.isSelectable(item)) {
            this.remainingPrice -= item.getSellPrice();
        }
        return item;
    }

    @Override
    public TradeItem selectFrom(ArrayList<TradeItem> bucketList, SearchOptions options, int destShipId) {
        // The first pass returns the first non-excluded item that is not selectable, or null if it
        // meets the destination ship first. The base scan runs only when the bucket holds no
        // destination-ship item, and it can then find only a selectable item. Example: [selectable
        // →4, plain →6] yields →6.
        for (int i = 0; i < bucketList.size(); i++) {
            TradeItem item = bucketList.get(i);
            if (item.getShipId() == destShipId) {
                return null;
            }
            // select the first non-excluded item that is not selectable
            if (options.isNotExcluded(item) && !options.isSelectable(item)) {
                return item;
            }
        }
        return super.selectFrom(bucketList, options, destShipId);
    }

    @Override
    public void put(TradeItem item, SearchOptions options) {
        super.put(item, options);
        if (options.isSelectable(item)) {
            this.remainingPrice += item.getSellPrice();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void writeTo(Bundle2 bundle, Bundle2.BundleFactory factory) {
        // Adds the remainingPrice key, which RemainingPriceConfigLoader reads back.
        super.writeTo(bundle, factory);
        bundle.putDouble("remainingPrice", this.remainingPrice);
    }
    
	/** {@inheritDoc} */
	@Override
	public boolean offer(TradeItem item, SearchOptions options, double worstScore) {
		// Pruned on the remaining price, which ranks these paths (worstScore is a score too). The
		// remaining price grows only when the base path accepted the item, so both totals stay
		// consistent.
		double price = options.isSelectable(item) ? item.getSellPrice() : 0;
		// Example: with remaining 10 and worstScore 15, a selectable item at 5 is refused because
		// 15 is not below 15, while a non-selectable item of any price is accepted unless the base
		// similarity check rejects it.
		if (this.remainingPrice + price < worstScore
				&& super.offer(item, options, Double.POSITIVE_INFINITY)) {
            this.remainingPrice += price;
			return true;
		}
		return false;
	}

    @Override
    public boolean equals(Object o) {
        // Requires base equality plus the same remaining price; the inherited hashCode stays
        // consistent, because objects equal here are also equal under the base rule.
        return super.equals(o)
                && o instanceof RemainingPricePath
                && this.remainingPrice == ((RemainingPricePath)o).remainingPrice;
    }

    @Override
    public Direction getAlgorithm() { return Direction.REMAINING; }
    
    public final double getRemainingPriceValue() {
        return remainingPrice;
    }

    @Override
    public String toString() {
        return "remainingPrice: " + this.remainingPrice + " " + super.toString();
    }

    /**
     * Counterpart of OrdinalPathBuilderProvider for this class; createPoolFor throws
     * ClassCastException unless target is a RemainingPricePath.
     */
    public static final class RemainingPriceBuilderProvider implements Result.ResultFactory {
        @Override
        public ResultPool createPoolOfSize(int maxSz) {
            return new RemainingPricePath(maxSz);
        }

        @Override
        public ResultPool createPoolFor(Result target) {
            return new RemainingPricePath((RemainingPricePath) target);
        }
    }

    /**
     * Loads paths written by RemainingPricePath.writeTo through a supplier whose builders are
     * RemainingPriceBuilder, which makes the cast in loadPathInto hold.
     */
    public static final class RemainingPriceConfigLoader extends OrdinalPricePath.PathLoader {
        RemainingPriceConfigLoader(Logger logger) {
            super(logger, RemainingPriceBuilder.BUILDER_FACTORY);
        }

        @Override
        boolean loadPathInto(Bundle2 bundle, OrdinalPricePath.OrdinalPathBuilder builder) {
            // The base load must succeed first; a missing remainingPrice key reads as 0.
            if (super.loadPathInto(bundle, builder)) {
                ((RemainingPriceBuilder)builder).setRemainingPrice(bundle.getDouble("remainingPrice", 0));
                return true;
            }
            return false;
        }
    }

    /**
     * Builder whose build returns a RemainingPricePath carrying the remaining price the loader
     * sets; if it is never set, it stays 0.
     */
    public static final class RemainingPriceBuilder extends OrdinalPricePath.OrdinalPathBuilder{

        public static final OrdinalPricePath.OrdinalPathBuilder.PathBuilderSupplier BUILDER_FACTORY
                = new RemainingPriceBuilderFactory();
        private double remainingPrice;

        @Override
        public OrdinalPricePath build() {
            return new RemainingPricePath(this);
        }

        public void setRemainingPrice(double remainingPrice) {
            this.remainingPrice = remainingPrice;
        }
    }
}
