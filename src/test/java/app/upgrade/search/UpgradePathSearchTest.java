/*
 * Runs upgrade-path searches through UpgradePathsTask.Factory over hand-built CCU indexes and
 * checks the ranked chains that come out, in the string form given on search(). The factory takes
 * the price table, the options and the rule indexes in the order added, and create(path).execute()
 * yields the results. market() holds five grey-market CCUs among ships 1 to 4, giving three chains
 * from 1 to 4: 1>4 for 50, 1>2>4 for 10+30=40 and 1>2>3>4 for 10+5+5=20.
 */
package app.upgrade.search;

import static org.junit.Assert.assertEquals;

import app.cache.index.BucketIndex;
import app.cache.store.ShipCollection;
import app.io.tasks.UpgradePathsTask;
import app.model.ItemSource;
import app.model.ShipRole;
import app.model.TradeItem;
import app.model.UpgradePath;
import app.search.ranking.Result;
import app.search.ranking.SearchAlgorithm;
import app.search.ranking.SearchOptions;
import app.util.FormatException;
import app.util.LogLevel;
import app.util.Logger;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Searches as BatchLoader starts them: one UpgradePathsTask per path, hangar rule first, then the
 * market rule. Ship 4 costs 100 on its own.
 */
public class UpgradePathSearchTest {
    private static final Logger LOG = new Logger() {
        @Override
        public void log(LogLevel level, String tag, String message) {
        }

        @Override
        public void log(LogLevel level, String tag, String message, Throwable thrown) {
        }
    };
    /**
     * The price table as a dynamic proxy: getPriceAt(4) answers 100.0 and every other call answers
     * null.
     */
    private static final ShipCollection SHIPS = (ShipCollection) Proxy.newProxyInstance(
            ShipCollection.class.getClassLoader(), new Class<?>[]{ShipCollection.class},
            (proxy, method, args) -> method.getName().equals("getPriceAt") && (Integer) args[0] == 4 ? 100.0 : null);

    /**
     * A CCU from ship from to ship to, named "S" plus the target id, with price as its sell price.
     */
    private static TradeItem ccu(ItemSource source, String owner, int from, int to, double price) throws FormatException {
        TradeItem.TradeItemBuilder builder = new TradeItem.TradeItemBuilder(source, owner);
        builder.setType(ShipRole.CCU);
        builder.setName("S" + to);
        builder.setUpgradeFrom("S" + from);
        builder.setSourceShipId(from);
        builder.setShipId(to);
        builder.setSellPrice(price);
        return builder.build();
    }

    private static BucketIndex index(TradeItem... items) {
        // An anonymous subclass whose instance initializer adds each item through the index's own
        // sorted insert.
        return new BucketIndex(LOG) {
            {
                for (TradeItem item : items) {
                    insertSorted(item);
                }
            }
        };
    }

    private static BucketIndex market() throws FormatException {
        ItemSource m = ItemSource.GREY_MARKET;
        return index(ccu(m, "m", 1, 4, 50), ccu(m, "m", 1, 2, 10), ccu(m, "m", 2, 4, 30),
                ccu(m, "m", 2, 3, 5), ccu(m, "m", 3, 4, 5));
    }

    /** Each result as its ship chain and cost, e.g. "1>2>4=40". */
    private static List<String> search(SearchOptions options, UpgradePath path, BucketIndex... rules) {
        UpgradePathsTask.Factory factory = new UpgradePathsTask.Factory(LOG, SHIPS, options);
        for (BucketIndex rule : rules) {
            factory.addRule(rule);
        }
        List<String> chains = new ArrayList<>();
        for (Result result : factory.create(path).execute().getItems()) {
            // A chain starts at the source ship of the result's item and appends the target ship
            // of each child in order; the cost is cut to an int.
            StringBuilder chain = new StringBuilder().append(result.getItem().getSourceShipId());
            for (TradeItem item : result.getChildren()) {
                chain.append('>').append(item.getShipId());
            }
            chains.add(chain.append('=').append((int) result.getCost()).toString());
        }
        return chains;
    }

    private static SearchOptions.Builder defaults() {
        return new SearchOptions.Builder(SearchOptions.DEFAULT.copy());
    }

    @Test
    public void cheapestChainFirstWithinDepthLimit() throws FormatException {
        UpgradePath path = UpgradePath.of(1, 4);
        // DEFAULT allows depth 4, so all three chains come back, cheapest first; depth 2 drops the
        // three-step chain, and SHALLOW keeps only the direct CCU.
        assertEquals(Arrays.asList("1>2>3>4=20", "1>2>4=40", "1>4=50"), search(SearchOptions.DEFAULT.copy(), path, market()));
        SearchOptions.Builder depth2 = defaults();
        depth2.setMaxDepth(2);
        assertEquals(Arrays.asList("1>2>4=40", "1>4=50"), search(depth2.copy(), path, market()));
        assertEquals(Collections.singletonList("1>4=50"), search(SearchOptions.SHALLOW.copy(), path, market()));
    }

    @Test
    public void noResultsWithoutAChainToTheTarget() throws FormatException {
        // No CCU leads to ship 5 and none leaves ship 4, so both searches are empty.
        assertEquals(Collections.emptyList(), search(SearchOptions.DEFAULT.copy(), UpgradePath.of(1, 5), market()));
        assertEquals(Collections.emptyList(), search(SearchOptions.DEFAULT.copy(), UpgradePath.of(4, 1), market()));
    }

    @Test
    public void remainingRanksOwnedChainFirstEvenAboveTargetPrice() throws FormatException {
        ItemSource h = ItemSource.HANGAR;
        // The owned chain costs 60+50+10=120, against ship 4's price of 100 from SHIPS; the
        // market's direct CCU costs 90.
        BucketIndex hangar = index(ccu(h, "mine", 1, 2, 60), ccu(h, "mine", 2, 3, 50), ccu(h, "mine", 3, 4, 10));
        BucketIndex market = index(ccu(ItemSource.GREY_MARKET, "m", 1, 4, 90));
        SearchOptions.Builder remaining = new SearchOptions.Builder(SearchOptions.REMAINING_PATH.copy());
        remaining.setOwnHangarNames(Collections.singleton("mine"));
        // The owned chain costs 120 in total but nothing remains to be paid.
        assertEquals(Arrays.asList("1>2>3>4=120", "1>4=90"), search(remaining.copy(), UpgradePath.of(1, 4), hangar, market));
        // Ranked by total price, the same chain is over the target's own price.
        SearchOptions.Builder ordinal = defaults();
        ordinal.setOwnHangarNames(Collections.singleton("mine"));
        assertEquals(Collections.singletonList("1>4=90"), search(ordinal.copy(), UpgradePath.of(1, 4), hangar, market));
    }

    @Test
    public void progressiveSwapsAnItemForACheaperChain() throws FormatException {
        SearchOptions.Builder progressive = defaults();
        progressive.setAlgorithm(SearchAlgorithm.PROGRESSIVE);
        progressive.setMaxDepth(2);
        // 2>4 (30) is replaced by 2>3>4 (10), a chain longer than the depth limit.
        assertEquals(Arrays.asList("1>2>3>4=20", "1>2>4=40", "1>4=50"), search(progressive.copy(), UpgradePath.of(1, 4), market()));
        // The preset itself is untouched.
        assertEquals(SearchAlgorithm.ORDINAL, SearchOptions.DEFAULT.copy().searchAlgorithm);
        assertEquals(4, SearchOptions.DEFAULT.copy().maxDepth);
    }

    @Test
    public void replaceModeFollowsEveryStop() throws FormatException {
        UpgradePath viaTwo = UpgradePath.fromIds(Arrays.asList(1, 2, 4));
        SearchOptions.Builder replace = defaults();
        replace.setSearchReplace(true);
        // Replace mode keeps to the stops 1, 2 and 4, so the direct 1>4 never appears; the ordinal
        // search finds only 1>2>4=40.
        assertEquals(Collections.singletonList("1>2>4=40"), search(replace.copy(), viaTwo, market()));
        replace.setAlgorithm(SearchAlgorithm.PROGRESSIVE);
        // The progressive algorithm also swaps the 2>4 leg for 2>3>4, adding 1>2>3>4=20.
        assertEquals(Arrays.asList("1>2>3>4=20", "1>2>4=40"), search(replace.copy(), viaTwo, market()));
    }
}
