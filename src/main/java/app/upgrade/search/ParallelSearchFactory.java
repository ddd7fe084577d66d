/*
 * Maps a SearchAlgorithm to a search engine: ORDINAL gives ParallelSearch, and PROGRESSIVE gives
 * UpgradePathReplacer. Any other value logs a warning and falls back to ParallelSearch.
 */
package app.upgrade.search;

import app.cache.index.BucketIndex;
import app.search.ranking.SearchAlgorithm;
import app.search.ranking.TaskQueue;
import app.search.ranking.TopResults;
import app.util.LogLevel;
import app.util.Logger;

import java.util.List;

public final class ParallelSearchFactory {
    private static final String tag = "t";

    private final Logger logger;

    public ParallelSearchFactory(Logger report) {this.logger = report;}

    public TaskQueue createSearch(SearchAlgorithm algorithm,
                                  List<BucketIndex> indexes,
                                  TopResults output) {
        // A null algorithm throws NullPointerException at the switch instead of reaching the
        // default branch.
        switch (algorithm) {
            case ORDINAL:
                return new ParallelSearch(logger, indexes, output);
            case PROGRESSIVE:
                return new UpgradePathReplacer(logger, indexes, output);
            default:
                logger.log(LogLevel.WARNING, tag, "Unknown search algorithm: " + algorithm);
                return new ParallelSearch(logger, indexes, output);
        }
    }

}
