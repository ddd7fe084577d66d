package app.upgrade.search;

import app.cache.index.BucketIndex;
import app.model.TradeItem;
import app.model.UpgradePath;
import app.search.ranking.Result;
import app.search.ranking.ResultPool;
import app.search.ranking.SearchOptions;
import app.search.ranking.TaskQueue;
import app.search.ranking.TopResults;
import app.util.LogLevel;
import app.util.Logger;

import java.util.List;
import java.util.Locale;

/**
 * Builds paths segment by segment: at each depth it tries rule items directly and also the first
 * path found for that segment, then recurses to the next segment and offers each path that covers
 * every segment.
 */
public final class UpgradePathSearcher implements TaskQueue {
  private static final String LOG_TAG = "b";
  private final Logger logger;
  private final List<BucketIndex> rules;
  private final PathLookup pathLookup;
  private final TopResults upgradePaths;
  private final SearchOptions options;

  UpgradePathSearcher(Logger logger, List<BucketIndex> rules, TopResults results) {
    this.logger = logger;
    this.rules = rules;
    this.pathLookup = new PathLookup(logger, rules, results.getOptions());
    upgradePaths = results;
    options = results.getOptions();
  }

  /**
   * Searches for upgrade paths using only the first item of each rule (options.searchAlternatives = false)
   *
   * @param result     the path being built
   * @param path       the path whose segments are searched
   * @param nextDepth  the index of the segment to search
   * @throws InterruptedException
   */
  private void searchFirstMatch(ResultPool result, UpgradePath path, int nextDepth) throws InterruptedException {
    // search for any items in path
    for (BucketIndex rule : rules) {
      // A null or empty item list for this segment means the rule offers nothing here.
      List<TradeItem> items = rule.getItems(path.getStageAt(nextDepth), path.getNextId(nextDepth));
      if (items == null || items.isEmpty()) {
        continue;
      }
      // Only the first item of each rule is tried; an excluded first item skips the whole rule.
      TradeItem item = items.get(0);
      if (!options.isNotExcluded(item)) {
        continue;
      }
      // In the shown pools, offer refuses an item whose added price would reach the worst kept
      // score or that repeats a source or destination ship, which prunes the branch.
      if (result.offer(item, options, upgradePaths.worstScore())) {
        // Recurse until the last segment, so only a path covering every segment is offered.
        if (nextDepth < (path.getSegmentCount() - 1)) {
          searchFirstMatch(result, path, nextDepth + 1);
        } else {
          upgradePaths.offerUnique(result);
        }
        // Take the item off again so the pool is back to its state on entry before the next rule
        // is tried.
        result.pick(options);
      }
    }

    // append the first path found for the segment at this depth
    Result curPath = pathLookup.findFirstPath(path.segmentAt(nextDepth));
    // A missing or zero-depth lookup result would add nothing and is skipped.
    if (null != curPath && curPath.getDepth() > 0) {
      int addCnt = PathSearchUtil.addPathItems(result, curPath, options);
      if (nextDepth < (path.getSegmentCount() - 1)) {
        searchFirstMatch(result, path, nextDepth + 1);
      } else {
        upgradePaths.offerUnique(result);
      }
      // Pops exactly the items addPathItems put, restoring the pool for the caller.
      PathSearchUtil.popItems(result, addCnt, options);
    }
  }
    
    /**
     * Searches for upgrade paths trying every item of each rule (options.searchAlternatives = true)
     *
     * @param result     the path being built
     * @param path       the path whose segments are searched
     * @param nextDepth  the index of the segment to search
     * @throws InterruptedException
     */
	private void searchAllMatches(ResultPool result, UpgradePath path, int nextDepth) throws InterruptedException {
        // search for any items in path
        for (BucketIndex rule : rules) {
            // Every non-excluded item of each rule is tried, not only the first; the pool is
            // restored after each.
            List<TradeItem> items = rule.getItems(path.getStageAt(nextDepth), path.getNextId(nextDepth));
            if (items != null) {
                for (TradeItem item : items) {
                    if (!options.isNotExcluded(item)) {
                        continue;
                    }
                    if (result.offer(item, options, upgradePaths.worstScore())) {
                        if (nextDepth < (path.getSegmentCount() - 1)){
                            searchAllMatches(result, path, nextDepth + 1);
                        } else {
                            upgradePaths.offerUnique(result);
                        }
                        result.pick(options);
                    }
                }
            }
        }
        
        // append the first path found for the segment at this depth
        Result curPath = pathLookup.findFirstPath(path.segmentAt(nextDepth));
        if (null != curPath && curPath.getDepth() > 0) {
            int addCnt = PathSearchUtil.addPathItems(result, curPath, options);
            if (nextDepth < (path.getSegmentCount() - 1)) {
                searchAllMatches(result, path, nextDepth + 1);
            } else {
                upgradePaths.offerUnique(result);
            }
            PathSearchUtil.popItems(result, addCnt, options);
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public TopResults getResults() { return upgradePaths; }
    
    /**
     * Searches each segment of the path in turn, trying the rule items and the first path
     * found for the segment, and offers every complete path to the results
	 * @throws java.lang.InterruptedException
     */
    @Override
	public void enqueue(UpgradePath path) throws InterruptedException {
        logger.log(LogLevel.INFO, LOG_TAG, String.format(Locale.getDefault(),
                "searchReplaceUpgradePaths: %s", path.toString()));
		    long time = System.nanoTime();
        int lastId = path.getLastId();
        // No search at all when no rule contains the path's last id.
        if (PathSearchUtil.anyRuleMatches(rules, lastId)) {
            // search from the first segment
            if (options.searchAlternatives) {
                // Each search starts from a fresh, empty pool at segment 0.
                searchAllMatches(upgradePaths.createPool(), path, 0);
            } else {
                searchFirstMatch(upgradePaths.createPool(), path, 0);
            }
        }
		    time = System.nanoTime() - time;
        logger.log(LogLevel.INFO, LOG_TAG, String.format(Locale.getDefault(),
                "searchReplaceUpgradePaths: complete (%d ns)",
                time));
	}
    
    
}
