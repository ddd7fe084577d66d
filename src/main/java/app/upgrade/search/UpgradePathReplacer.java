package app.upgrade.search;

import app.cache.index.BucketIndex;
import app.model.TradeItem;
import app.model.UpgradePath;
import app.search.ranking.Result;
import app.search.ranking.ResultPool;
import app.search.ranking.TaskQueue;
import app.search.ranking.TopResults;
import app.util.Logger;

import java.util.List;

/**
 * Offers the searched paths and, for paths of more than one item, a variant in which items are
 * swapped for cheaper paths found by the lookup.
 */
final class UpgradePathReplacer implements TaskQueue {
  private final ParallelSearch searcher;
  private final PathLookup pathLookup;
  private final TopResults upgradePaths;

  UpgradePathReplacer(Logger logger, List<BucketIndex> rules, TopResults results) {
    searcher = new ParallelSearch(logger, rules, results);
    pathLookup = new PathLookup(logger, rules, results.getOptions());
    upgradePaths = new TopResults(results);
  }

  /**
   * Returns null when no item was replaced, so an unchanged copy of the primary path is not
   * offered.
   */
  private Result rebuildPath(Result primary) throws InterruptedException {
    ResultPool result = upgradePaths.createPool();
    boolean hasReplaced = false;
    for (TradeItem item : primary.getChildren()) {
      Result curPath = pathLookup.findFirstCheaperPath(item);
      // Items without a cheaper, non-empty path are kept as they are.
      if (null == curPath || curPath.getDepth() <= 0) {
        result.put(item, upgradePaths.getOptions());
      } else {
        PathSearchUtil.addPathItems(result, curPath, upgradePaths.getOptions());
        hasReplaced = true;
      }
    }
    return hasReplaced ? result : null;
  }

  private void addPaths(TopResults paths) {
    for (Result path : paths.getItems()) {
      upgradePaths.offer(path);
    }
  }

  /** {@inheritDoc} */
  @Override
  public TopResults getResults() { return upgradePaths; }

  /**
   *  Searches for paths, then offers each path together with a copy in which
   *  items are replaced by cheaper paths where one is found
   *
   *  @throws     InterruptedException if the search is interrupted; the paths found so far are kept
   */
  @Override
  public void enqueue(UpgradePath path) throws InterruptedException {
    try {
      searcher.enqueue(path);
    } catch (InterruptedException doRethrowAfterSave) {
      addPaths(searcher.getResults());
      throw doRethrowAfterSave;
    }
    for (Result primaryFlow : searcher.getResults().getItems()) {
      upgradePaths.offer(primaryFlow);
      // for each item in a path of more than one item, try to replace it with a cheaper path
      if (primaryFlow.getDepth() > 1) {
        Result flowPlan = rebuildPath(primaryFlow);
        if (null != flowPlan) {
          upgradePaths.offerUnique(flowPlan);
        }
      }
    }
  }
}
