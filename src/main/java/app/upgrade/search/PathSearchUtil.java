package app.upgrade.search;

import app.cache.index.BucketIndex;
import app.model.TradeItem;
import app.search.ranking.Result;
import app.search.ranking.ResultPool;
import app.search.ranking.SearchOptions;

import java.util.List;

abstract class PathSearchUtil {
    
    /**
     * Adds all elements of {@link Result#getChildren()} of curPath to the path in result<br>
     * This is a simple utility method used in both {@link UpgradePathSearcher}
     * and {@link UpgradePathReplacer}
     * @param result    the path being searched
     * @param curPath   the additional path to add
     * @param options   passed on to {@link ResultPool#put(TradeItem, SearchOptions)}
     * @return          the number of items added
     */
    static int addPathItems(ResultPool result, Result curPath, SearchOptions options) {
        // The count is returned so the caller can undo exactly these items with popItems.
        int addCnt = curPath.getChildren().size();
        for (TradeItem item : curPath.getChildren()) {
            result.put(item, options);
        }
        return addCnt;
    }
    
    /**
     * Removes the last count items; count must not exceed the pool's depth, since picking from an
     * empty path throws.
     */
    static void popItems(ResultPool result, int count, SearchOptions options) {
        for (int i=0; i< count; i++) {
            result.pick(options);
        }
    }
    
    /**
     * Checks whether any of the rules contains the given id
     */
    static boolean anyRuleMatches(List<BucketIndex> rules, int lastId) {
        // An empty rule list matches nothing and returns false.
        for (BucketIndex rule : rules) {
            if (rule.containsKey(lastId)) return true;
        }
        return false;
    }
}
