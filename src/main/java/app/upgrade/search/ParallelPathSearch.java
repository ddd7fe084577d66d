package app.upgrade.search;

import app.cache.index.BucketIndex;
import app.model.TradeItem;
import app.search.ranking.Result;
import app.search.ranking.ResultPool;
import app.search.ranking.SearchOptions;
import app.search.ranking.TopResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Depth-limited path search over the rule buckets; when an executor is set,
 * each deeper level is submitted to it as its own search
 */
final class ParallelPathSearch implements Runnable {
    private ExecutorService executor; //executor for sub-searches, may be null
    /**
     * Keyed by list identity, not contents. A stored null records that the bucket had no usable
     * item, so it is not searched again.
     */
    private final IdentityHashMap<ArrayList<TradeItem>, TradeItem> resultCache
            = new IdentityHashMap<>();
    private final List<BucketIndex> rules;
    private final SearchOptions options;
    private final TopResults upgradePaths; //results of this search
    private final ResultPool searcher; //current path being explored
    private final BucketIndex rule;
    private final Collection<ArrayList<TradeItem>> collections;
    private final int maxSize;
    private final int srcShipId;
    private final int destShipId; //in the recursive case is the initial shipId
    private final List<TopResults> pendingPaths; //results stored by the sub-searches

    /** Copy constructor for parallel (recursive) search
     * @param other  the search this sub-search continues from */
    private ParallelPathSearch(ParallelPathSearch other, BucketIndex rule, 
    		Collection<ArrayList<TradeItem>> collections, int srcShipId, int destShipId, int maxSize) {
        this.rules = other.rules;
        // The sub-search gets its own results and its own copy of the current path, so it does not
        // share the parent's mutable pool across threads.
        this.options = other.upgradePaths.getOptions();
        this.upgradePaths = new TopResults(other.upgradePaths);
        this.searcher = other.upgradePaths.createPoolFor(other.searcher);
        this.rule = rule;
        this.collections = collections;
        this.srcShipId = srcShipId;
        this.destShipId = destShipId;
        this.maxSize = maxSize;
        // pendingPaths is shared with the parent, so every sub-search stores into one list. The
        // executor is not copied, so a sub-search runs its deeper levels on its own thread and
        // stores its results when done.
        this.pendingPaths = other.pendingPaths;
    }

    /** primary constructor */
    ParallelPathSearch(List<BucketIndex> rules, TopResults paths, BucketIndex rule,
    				   Collection<ArrayList<TradeItem>> collections, int srcShipId, int destShipId) {
        this.rules = rules;
        this.upgradePaths = paths;
        this.options = paths.getOptions();
        this.searcher = paths.createPool();
        this.rule = rule;
        this.collections = collections;
        this.srcShipId = srcShipId;
        this.destShipId = destShipId;
        // The options' maxDepth is the number of levels searched from the start.
        this.maxSize = paths.getOptions().maxDepth;
        this.pendingPaths = new ArrayList<>();
	}
    
    /**
     * Gets from the identity cache or calls {@link Result#selectFrom(ArrayList, SearchOptions, int)},
     * caching a missing match as well
     * @param item              the path that selects the item
     * @param childBucketItems  the bucket to select from
     * @param destShipId        the ship id that ends the selection
     * @return                  the selected item or null
     */
    private TradeItem findCachedResult(Result item, ArrayList<TradeItem> childBucketItems, int destShipId) {
        TradeItem candidate = resultCache.get(childBucketItems);
        // containsKey tells a bucket not yet seen from one cached as null. The cache key ignores
        // the current path and destShipId, so a cached choice holds only while selectFrom gives
        // the same answer for that bucket.
        if (candidate == null && !resultCache.containsKey(childBucketItems)) {
            candidate = item.selectFrom(childBucketItems, options, destShipId);
            resultCache.put(childBucketItems, candidate);
        }
        return candidate;
    }

    /**
     * Offers the rule's items from srcShipId to destShipId as paths; only the first
     * usable item unless options.searchAlternatives is true
     * @param rule      the rule being used to generate paths
     * @param srcShipId
     * @param destShipId
     */
    private void addCandidates(BucketIndex rule, int srcShipId, int destShipId) {
        List<TradeItem> children = rule.getItems(srcShipId, destShipId);
        if (null != children) {
            for (TradeItem ord : children) {
                // check options before adding a candidate
                if (!options.isNotExcluded(ord)) continue;
                // Put, offer, then pick: the pool is back to its prior state after each candidate
                // is offered.
                searcher.put(ord, options);
                upgradePaths.offer(searcher);
                searcher.pick(options);
                if (!options.searchAlternatives) break; //use only the first match
            }
        }
    }

    /**
     * used for same-thread search of the rules rule
     * @param rule
     * @param collections
     * @param srcShipId
     * @param destShipId
     * @param nextDepth
     * @throws InterruptedException if the thread has been interrupted
     */
    private void searchLevel(BucketIndex rule, Collection<ArrayList<TradeItem>> collections,
    							   int srcShipId, int destShipId, int nextDepth) throws InterruptedException {
        addCandidates(rule, srcShipId, destShipId);
        // nextDepth counts the levels left; at 1 only direct candidates are added.
        if (nextDepth > 1) {
            // Thread.interrupted also clears the interrupt flag before the exception is thrown.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            if (options.searchAlternatives) {
				searchRecursive(collections, destShipId, nextDepth);
            } else {
                searchSequentialLevel(collections, destShipId, nextDepth);
            }
        }
    }
    
    /**
	 * Searches deeper using every usable item of each bucket
	 * @param collections	the collections candidates should be chosen from
	 * @param destShipId
	 * @param nextDepth
	 * @throws InterruptedException if the thread has been interrupted
	 */
	private void searchRecursive(Collection<ArrayList<TradeItem>> collections, int destShipId, int nextDepth) throws InterruptedException {
		// advance the candidate buckets through each collection
        for (int r = 0; r < rules.size(); ++ r) {
            BucketIndex curRule = rules.get(r);
            for (ArrayList<TradeItem> child : collections) {
                for (int i = 0; i < child.size(); ++ i) {
                    TradeItem item = child.get(i);
                    // A bucket is scanned only up to the destination ship's item.
                    if (item.getShipId() == destShipId) break; //if ship matches destination, end loop
                    if (!options.isNotExcluded(item)) continue;
                    int nextShipId = item.getShipId();
					Collection<ArrayList<TradeItem>> nextItemBuckets = curRule.getGroups(nextShipId);
                    if (null != nextItemBuckets) {
                        if (searcher.offer(item, options, upgradePaths.worstScore())) {
                            // Read once into a local, so the null check and the submit see the
                            // same executor.
                            ExecutorService executor = this.executor;
                       		if (null == executor) {
								searchLevel(curRule, nextItemBuckets, nextShipId, destShipId, nextDepth - 1);
							} else {
								// The sub-search copies the current path in its constructor,
								// before the pick below removes the item.
								executor.submit(new ParallelPathSearch(this, curRule, nextItemBuckets, nextShipId, destShipId, nextDepth - 1));
							}
							searcher.pick(options);
                        }
                    }
                }
            }
        }
	}
    
    /**
	 * Searches deeper using only the first usable (cached) item of each bucket
	 * @param collections	the collections candidates should be chosen from
	 * @param destShipId
	 * @param nextDepth
	 * @throws InterruptedException if the thread has been interrupted
	 */
	private void searchSequentialLevel(Collection<ArrayList<TradeItem>> collections, int destShipId, int nextDepth) throws InterruptedException {
        for (int r = 0; r < rules.size(); ++ r) {
            BucketIndex curRule = rules.get(r);
            for (ArrayList<TradeItem> child : collections) {
               // Only one item per bucket is used at this level, taken from the identity cache.
               TradeItem item = findCachedResult(searcher, child, destShipId);
               if (null != item) {
                 int nextShipId = item.getShipId();
                 Collection<ArrayList<TradeItem>> nextItemBuckets = curRule.getGroups(nextShipId);
                 if (null != nextItemBuckets) {
                     if (searcher.offer(item, options, upgradePaths.worstScore())) {
                         ExecutorService executor = this.executor;
                    	 if (null == executor) {
                    		 searchLevel(curRule, nextItemBuckets, nextShipId, destShipId, nextDepth - 1);
                    	 } else {
                    		 executor.submit(new ParallelPathSearch(this, curRule, nextItemBuckets, nextShipId, destShipId, nextDepth - 1));
                    	 }
                    	 searcher.pick(options);
                     }
                 }
               }
            }
        }
	}
    
    /**
     * Stores this search's results when it runs without an executor
     */
    private void storeResult() { 
    	// With an executor, this search merges sub-search results in collectResults instead of
    	// storing its own.
    	if (null == executor) {
        	synchronized(pendingPaths) {
        		pendingPaths.add(upgradePaths);
        	}
    	}
    }
    
    /**
     * Merges the results stored by the sub-searches into this search's results
     */
    void collectResults() {
    	// Iterates pendingPaths without the lock, so it should run only after the submitted
    	// sub-searches have finished; results stored later are missed.
    	if (null != executor) {
		    for (TopResults pending : pendingPaths) {
		    	for (Result result: pending.getItems()) {
		    		upgradePaths.offer(result);
		    	}
		    }
    	}
    }
    
    void setExecutor(ExecutorService executor) { this.executor = executor; }
    
    void start() throws InterruptedException {
    	searchLevel(rule, collections, srcShipId, destShipId, maxSize);
    }
    
    /** Runs the search and store the results*/
    @Override
    public void run() {
    	try {
    		start();
    	} catch (InterruptedException e) { } //interrupted: keep the results found so far
    	storeResult();
    }
}
