/*
 * Maps a SearchAlgorithm to the engine used for search-replace. ORDINAL and any unknown value give
 * RecursiveSearch, with a logged warning for the unknown case, and PROGRESSIVE gives
 * UpgradePathSearcher.
 */
package app.upgrade.search;

import app.cache.index.BucketIndex;
import app.search.ranking.SearchAlgorithm;
import app.search.ranking.TaskQueue;
import app.search.ranking.TopResults;
import app.util.LogLevel;
import app.util.Logger;

import java.util.List;

public final class SearchFactory {
    private static final String tag = "q";

    private final Logger logger;

    public SearchFactory(Logger report) {this.logger = report;}

    public TaskQueue createSearch(SearchAlgorithm algorithm,
                                  List<BucketIndex> indexes,
                                  TopResults output) {
        // A null algorithm fails with NullPointerException at the switch instead of taking the
        // default branch.
        switch (algorithm) {
            case ORDINAL:
                return new RecursiveSearch(logger, indexes, output);
            case PROGRESSIVE:
                return new UpgradePathSearcher(logger, indexes, output);
            default:
                logger.log(LogLevel.WARNING, tag, "Unknown search algorithm: " + algorithm);
                return new RecursiveSearch(logger, indexes, output);
        }
    }

}
