/*
 * Runs small, fixed-shape searches for one UpgradePath at a time and returns one of the results.
 * It copies the caller's options with the ordinal algorithm, max depth 4, max size 1, no
 * alternatives and no multithreading. One ParallelSearch over one TopResults is reused for every
 * call.
 */
package app.upgrade.search;

import app.cache.index.BucketIndex;
import app.model.TradeItem;
import app.model.UpgradePath;
import app.search.ranking.Result;
import app.search.ranking.SearchAlgorithm;
import app.search.ranking.SearchOptions;
import app.search.ranking.TopResults;
import app.util.Logger;

import java.util.List;

/**
 * Looks up the first upgrade path for a single path segment or item,
 * using an ordinal, single-result, single-threaded search.
 */
final class PathLookup {
  private final ParallelSearch planner;

  PathLookup(Logger logger, List<BucketIndex> rules, SearchOptions options) {
    SearchOptions tempOptions = createOptions(options);
    TopResults temp = new TopResults(tempOptions);
    planner = new ParallelSearch(logger, rules, temp);
  }

  private static SearchOptions createOptions(SearchOptions options) {
    SearchOptions.Builder temp = new SearchOptions.Builder(options);
    temp.setAlgorithm(SearchAlgorithm.ORDINAL);
    temp.setMaxDepth(4);
    temp.setMaxSize(1);
    temp.setSearchAlternatives(false);
    temp.setMultiThread(false);
    return temp.buildLenient();
  }

  Result findFirstPath(UpgradePath path) throws InterruptedException {
    // Both lookups share the results, so they are cleared first and only this path's results are
    // returned.
    planner.getResults().clear();
    planner.enqueue(path);
    List<Result> results = planner.getResults().getItems();
    return results.isEmpty() ? null : results.get(0);
  }

  Result findFirstCheaperPath(TradeItem item) throws InterruptedException {
    planner.getResults().clear();
    planner.enqueue(UpgradePath.fromItem(item));
    for (Result result : planner.getResults().getItems()) {
      // Only a strictly cheaper result counts: a score of 8 beats an item selling for 10, but a
      // score of 10 does not. The first such result in list order is returned.
      if (result.getScore() < item.getSellPrice()) {
        return result;
      }
    }
    return null;
  }
}
