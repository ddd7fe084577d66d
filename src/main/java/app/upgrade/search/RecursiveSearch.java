/*
 * Finds upgrade paths by depth-first search over the path's segments. At each position it asks
 * every rule index for items matching that stage and next id, adds an accepted item to a
 * ResultPool, and recurses to the next position. When the last segment is filled, the pool is
 * offered to the shared TopResults. searchAlternatives chooses between trying every candidate item
 * and trying only the first item of each index.
 */
package app.upgrade.search;

import app.cache.index.BucketIndex;
import app.model.TradeItem;
import app.model.UpgradePath;
import app.search.ranking.ResultPool;
import app.search.ranking.SearchOptions;
import app.search.ranking.TaskQueue;
import app.search.ranking.TopResults;
import app.util.LogLevel;
import app.util.Logger;

import java.util.List;
import java.util.Locale;

/**
 * Multiple paths recursive search
 */
public final class RecursiveSearch implements TaskQueue {

    private static final String tag = "o";

    private final Logger logger;
    private final List<BucketIndex> rules;
    private final TopResults result;
    private final SearchOptions settings;

    RecursiveSearch(Logger report,
                    List<BucketIndex> rules,
                    TopResults result) {
        this.logger = report;
        this.rules = rules;
        this.result = result;
        this.settings = result.getOptions();
    }

    /**
     * In single-variant mode only the first item each index returns for a position is tried, so
     * each segment branches at most once per rule.
     */
    private void searchSingle(ResultPool buffer,
                              UpgradePath path,
                              int position) {
        for (BucketIndex table : rules) {
            List<TradeItem> variants = table.getItems(path.getStageAt(position), path.getNextId(position));
            if (variants != null && !variants.isEmpty())
            {
                TradeItem head = variants.get(0);
                // When the pool's offer, given the current worst kept score, refuses the item, no
                // deeper segments are explored for it.
                if (settings.isNotExcluded(head) && buffer.offer(head, settings, result.worstScore())) {
                    // More segments remain while position is below segmentCount - 1. A one-segment
                    // path goes straight to offer.
                    if (position < path.getSegmentCount() - 1) {
                        searchSingle(buffer, path, position + 1);
                    }
                    else {
                        result.offer(buffer);
                    }
                    // Each accepted offer is paired with one pick call before the next index is
                    // tried.
                    buffer.pick(settings);
                }
            }
        }
    }

    /**
     * In exhaustive mode every item of every index is tried for each segment. For example, with
     * two rules returning three items each over two segments, up to (2×3)² = 36 complete chains
     * reach result.offer.
     */
    private void searchAll(ResultPool buffer, UpgradePath path, int position) {
        for (BucketIndex table : rules) {
            List<TradeItem> variants = table.getItems(path.getStageAt(position), path.getNextId(position));
            if (variants != null) {
                for (TradeItem item : variants) {
                    if (settings.isNotExcluded(item) && buffer.offer(item, settings, result.worstScore())) {
                        if (position < path.getSegmentCount() - 1) {
                            searchAll(buffer, path, position + 1);
                        }
                        else {
                            result.offer(buffer);
                        }
                        buffer.pick(settings);
                    }
                }
            }
        }
    }

    @Override
    public TopResults getResults() {
        return result;
    }

    @Override
    public void enqueue(UpgradePath path) {
        logger.log(LogLevel.INFO, tag, String.format(Locale.getDefault(), "searchReplaceUpgradePaths: %s", path.toString()));
        long timer = System.nanoTime();
        if (PathSearchUtil.anyRuleMatches(rules, path.getLastId())) {
            if (settings.searchAlternatives) {
                searchAll(result.createPool(), path, 0);
            }
            else {
                searchSingle(result.createPool(), path, 0);
            }
        }
        logger.log(LogLevel.INFO, tag,
                   String.format(Locale.getDefault(), "searchReplaceUpgradePaths: complete (%d ns)",
                                 System.nanoTime() - timer));
    }
}
