/*
 * Holds a search path as a stack of TradeItems plus the running sum of their sell prices, and
 * ranks paths by that sum, then by length. Searches grow the path with put or offer and shrink it
 * with pick, so each put or accepted offer must be undone by one pick, in reverse order, to keep
 * the total right. offer also prunes against the worst kept score and blocks repeated or reversed
 * ship steps. writeTo stores the path in a Bundle2; PathLoaderFactory reads the algorithm key and
 * hands the bundle to a PathLoader, which fills an OrdinalPathBuilder and builds the path. The
 * nested providers create empty or copied pools for a search.
 */
package app.upgrade.search;

import app.model.NodeSerializable;
import app.model.TradeItem;
import app.search.ranking.Direction;
import app.search.ranking.Result;
import app.search.ranking.ResultPool;
import app.search.ranking.SearchOptions;
import app.storage.bundle.Bundle2;
import app.storage.bundle.BundleUtils;
import app.util.CompareUtil;
import app.util.LogLevel;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A simple stored path of TradeItems with its total sell price
 */
public class OrdinalPricePath implements ResultPool {
	private static final String LOG_TAG = "j";

    /**
     * Path in insertion order: index 0 is the first item added, and the last index is the most
     * recent one, which pick removes.
     */
    private final ArrayList<TradeItem> items;
    /**
     * Sum of getSellPrice() over items, kept in step by put, offer and pick rather than
     * recomputed.
     */
    private double totalPrice;

    /**
     * Empty path whose list has capacity maxSz; the capacity only presizes the list and does not
     * cap its length.
     */
    OrdinalPricePath(int maxSz) {
        items = new ArrayList<>(maxSz);
    }

    OrdinalPricePath(OrdinalPathBuilder builder) {
        // Copies the builder's collection, so later changes to that collection do not reach the
        // path.
        items = new ArrayList<>(builder.items);
        this.totalPrice = builder.totalPrice;
    }

    /* copy constructor */
    OrdinalPricePath(OrdinalPricePath other) {
        // Shallow copy: the new list can be pushed and popped independently, but the TradeItem
        // objects are shared.
        items = new ArrayList<>(other.items);
        this.totalPrice = other.totalPrice;
    }

    /** 
     * Does naive check to prohibit same-ship and back-tracking paths
     * @param	item the child to incorporate into parent path
     */
    private boolean containsSimilar(TradeItem item) {
    	// An item is similar if it leaves a ship some item already leaves, reaches a ship some
    	// item already reaches, or reverses an existing step. Example: with 3→5 in the path, 5→3
    	// and 3→7 are rejected, while 5→7 passes.
    	int origId = item.getSourceShipId();
    	int destId = item.getShipId();
    	for (int i = 0; i < items.size(); i++) {
            TradeItem itemTest = items.get(i);
            if (origId == itemTest.getSourceShipId() || destId == itemTest.getShipId() ||
                    (origId == itemTest.getShipId() && destId == itemTest.getSourceShipId())) {
            	return true;
            }
        }
        return false;
    }

    @Override
    public double getScore() {
        // Equal to getCost here; RemainingPricePath overrides it to return its remaining price
        // instead.
        return totalPrice;
    }
    
    @Override
	public int compareTo(Result o) {
    	// The cast throws ClassCastException unless o is an OrdinalPricePath. Lower cost sorts
    	// first, and a tie is settled by CompareUtil.compareInts on the two depths.
    	OrdinalPricePath other = (OrdinalPricePath) o;
		int cmp = Double.compare(this.getCost(), other.getCost());
		if (cmp != 0) {
            return cmp;
        }
		return CompareUtil.compareInts(getDepth(), other.getDepth());
	}

    @Override
    public TradeItem pick(SearchOptions options) {
        // Pops the most recent item and subtracts its price, undoing the matching put or accepted
        // offer; on an empty path remove(-1) throws IndexOutOfBoundsException.
        TradeItem item = items.remove(items.size() - 1);
        totalPrice -= item.getSellPrice();
        return item;
    }

    @Override
    public TradeItem selectFrom(ArrayList<TradeItem> bucketList, SearchOptions options, int destShipId) {

        // Scans in bucket order and returns null as soon as it reaches an item landing on
        // destShipId, even if later items would qualify. Example: for bucket [excluded →4, →6,
        // →9], destShipId 9 yields the →6 item, but destShipId 6 yields null.
        for (int i = 0; i < bucketList.size(); i++) {
            TradeItem item = bucketList.get(i);
            if (item.getShipId() == destShipId) {
                return null;
            }
            // select the first non-excluded item
            if (options.isNotExcluded(item)) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Simply adds an item to the internal ArrayList & adds price to needed total
     */
    @Override
    public void put(TradeItem item, SearchOptions options) {
        // Unlike offer, no price limit or similarity check applies here.
        items.add(item);
        totalPrice += item.getSellPrice();
    }

    /**
     * Writes the algorithm name, the total price and the path items to the bundle
     * @inheritDoc
     */
    @Override
    public void writeTo(Bundle2 bundle, Bundle2.BundleFactory factory) {
        // These keys must match what PathLoaderFactory and PathLoader read back: pathAlgorithm
        // selects the loader, and totalPrice and the itemCount/item_ list restore the path.
        bundle.putString("pathAlgorithm", getAlgorithm().name());
        bundle.putDouble("totalPrice", totalPrice);
        BundleUtils.putObjectList(bundle, factory, items,
                "itemCount",
                "item_"
        );
    }

    /**
     * Only adds the item if the new total stays below worstScore and no similar item is in the path
     * @inheritDoc
     */
    @Override
    public boolean offer(TradeItem item, SearchOptions options, double worstScore) {
        // The limit is strict: with total 10, an item priced 4 and worstScore 14, newCost 14 is
        // not below 14, so the item is refused and the path is left unchanged.
        double newCost = totalPrice + item.getSellPrice();
        if (newCost < worstScore && !containsSimilar(item)) {
            items.add(item);
            totalPrice = newCost;
            return true;
        }
        return false;
    }

    @Override
    public final int getDepth() {
        return items.size();
    }

    @Override
    public final TradeItem getItem() {
        // First item of the path; throws IndexOutOfBoundsException when the path is empty.
        return items.get(0);
    }

    @Override
    public final double getCost() {
        return totalPrice;
    }

    @Override
    public final TradeItem getSource() {
        // Most recently added item, the one pick would remove; throws IndexOutOfBoundsException on
        // an empty path.
        return items.get(items.size() - 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof OrdinalPricePath)) {
            return false;
        }

        final OrdinalPricePath other = (OrdinalPricePath)obj;

        // Equal paths need the same length, exactly the same total and, item by item in order, the
        // same ship ids, source, owner and price; an instance of any OrdinalPricePath subclass can
        // match here.
        if (items.size() == other.items.size() && totalPrice == other.totalPrice) {
            for (int i = 0; i< items.size(); i++) {
                TradeItem mine = items.get(i);
                TradeItem theirs = other.items.get(i);
                if (mine.getShipId() != theirs.getShipId() ||
                        mine.getSourceShipId() != theirs.getSourceShipId() ||
                        mine.getSource() != theirs.getSource() ||
                        !mine.getOwner().equals(theirs.getOwner()) ||
                        mine.getSellPrice() != theirs.getSellPrice()
                ) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the length and the ship ids, all of which equals compares, so equal paths
        // get equal hashes.
        int result = items.size();
        for (int i = 0; i < items.size(); i++) {
            TradeItem item = items.get(i);
            result = 31 * result + item.getShipId();
            result = 31 * result + item.getSourceShipId();
        }
        return result;
    }

    @Override
    public final List<TradeItem> getChildren() {
        // Read-only view, not a copy: it reflects later put and pick calls on this path.
        return Collections.unmodifiableList(items);
    }

    /**
     * Written under pathAlgorithm so that the loader for this path type is chosen on reading.
     */
    public Direction getAlgorithm() { return Direction.ORDINAL; }

    @Override
    public String toString() {
        return "totalPrice: " + this.totalPrice + " items: " + this.items.size();
    }

    /**
     * Reads any stored path: it picks the loader registered for the bundle's pathAlgorithm value
     * and returns null when none is registered.
     */
    public static final class PathLoaderFactory implements NodeSerializable.NodeDeserializer {

        public interface PathAlgorithmRegistry {
            PathLoader getPathBuilder(Direction whichAlgorithm);
        }

        private final PathAlgorithmRegistry pathBuilders;
        private final Logger logger;

        public PathLoaderFactory(Logger logger) {
            this.logger = logger;
            this.pathBuilders = new ReaderFactory(logger);
        }

        @Override
        public Result readFrom(Bundle2 bundle) {
            // When pathAlgorithm is absent, getString returns its null default, and
            // SearchOptions.Builder.DEFAULT_PATH is the fallback passed to enumValueOrDefault.
            Direction whichAlgo = CompareUtil.enumValueOrDefault(
                    Direction.class,
                    bundle.getString("pathAlgorithm", null),
                    SearchOptions.Builder.DEFAULT_PATH
            );
            PathLoader pathBuilder = pathBuilders.getPathBuilder(whichAlgo);
            if (pathBuilder == null) {
                // The logger may be null; the error is then dropped, but null is still returned.
                if (this.logger != null) {
                    this.logger.log(LogLevel.ERROR, LOG_TAG,
                            "no upgrade path builder for algorithm: " + whichAlgo);
                }
                return null;
            }

            return pathBuilder.readFrom(bundle);
        }
    }

    /** Builder for an {@link OrdinalPricePath} */
    static class OrdinalPathBuilder implements Result.Marker {

        /**
         * One shared supplier, used by PathLoader(Logger); it makes plain builders, so loaders
         * built with it produce OrdinalPricePath instances.
         */
        public static final PathBuilderSupplier FACTORY = new DefaultPathBuilderFactory();

        private double totalPrice;
        /**
         * Replaced, not copied, by setItems; build copies whatever collection is held at that
         * moment.
         */
        private Collection<TradeItem> items = new ArrayList<>();

        public OrdinalPricePath build() {
            return new OrdinalPricePath(this);
        }

        public void setTotalPrice(double totalPrice) {
            this.totalPrice = totalPrice;
        }

        public void setItems(Collection<TradeItem> items) {
            this.items = items;
        }

        public interface PathBuilderSupplier {
            OrdinalPricePath.OrdinalPathBuilder createPathBuilder();
        }
    }

    /**
     * Creates search pools of this path type, either empty with a capacity hint or as copies of an
     * existing path; createPoolFor throws ClassCastException for a Result that is not an
     * OrdinalPricePath.
     */
    static final class OrdinalPathBuilderProvider implements Result.ResultFactory {
        @Override
        public ResultPool createPoolOfSize(int maxSz) {
            return new OrdinalPricePath(maxSz);
        }

        @Override
        public ResultPool createPoolFor(Result target) {
            return new OrdinalPricePath((OrdinalPricePath) target);
        }
    }

    /**
     * Turns a bundle written by writeTo back into a path; the supplier decides which builder is
     * used, and so which path class build produces.
     */
    static class PathLoader implements NodeSerializable.NodeDeserializer {
        private final TradeItem.TradeItemDeserializer itemReader;
        private final Logger logger;
        private final OrdinalPathBuilder.PathBuilderSupplier builderFactory;

        PathLoader(Logger logger) {
            this(logger, OrdinalPathBuilder.FACTORY);
        }

        PathLoader(Logger logger, OrdinalPathBuilder.PathBuilderSupplier builderFactory) {
            this.logger = logger;
            this.itemReader = new TradeItem.TradeItemDeserializer(logger);
            this.builderFactory = builderFactory;
        }

        @Override
        public final OrdinalPricePath readFrom(Bundle2 bundle) {
            // readFrom is final, so subclasses change loading only by overriding loadPathInto; a
            // false return there yields null rather than a partial path.
            OrdinalPathBuilder builder = builderFactory.createPathBuilder();
            if (loadPathInto(bundle, builder)) {
                return builder.build();
            }
            return null;
        }

        boolean loadPathInto(Bundle2 bundle, OrdinalPathBuilder builder) {
            // read the path items
            Collection<TradeItem> items = BundleUtils.getObjectList(
                    bundle,
                    itemReader,
                    "itemCount",
                    "item_",
                    65536);
            // An empty item list is refused: it is logged when a logger exists, and no path is
            // built.
            if (items.isEmpty()) {
                if (this.logger != null) {
                    this.logger.log(LogLevel.ERROR, LOG_TAG, "empty path found in storage");
                }
                return false;
            }
            builder.setItems(items);
            // A missing totalPrice reads as 0; the stored total is taken as is, not recomputed
            // from the items.
            builder.setTotalPrice(bundle.getDouble("totalPrice", 0d));
            return true;
        }
    }
}
