/*
 * Runs one upgrade-path search by starting a ParallelPathSearch for every rule index that has
 * groups for the path's first id, all feeding the shared TopResults. When SearchOptions enables
 * multithreading, the tasks get a fixed pool sized to the available processors. The pool is
 * created lazily and recreated after each shutdown. enqueue then waits for the pool to drain,
 * forces it down, and collects each task's results before clearing the task list.
 */
package app.upgrade.search;

import app.cache.index.BucketIndex;
import app.model.TradeItem;
import app.model.UpgradePath;
import app.search.ranking.SearchOptions;
import app.search.ranking.TaskQueue;
import app.search.ranking.TopResults;
import app.util.LogLevel;
import app.util.Logger;
import app.util.ThreadPools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

final class ParallelSearch implements TaskQueue {
    private static final String tag = "r";

    private final Logger logger;
    private final List<BucketIndex> rules;
    private final TopResults result;
    private final SearchOptions settings;
    private final List<ParallelPathSearch> tasks = new ArrayList<>(2);

    private ExecutorService executor;

    ParallelSearch(Logger logger, List<BucketIndex> rules, TopResults output) {
        this.logger = logger;
        this.rules = rules;
        this.result = output;
        this.settings = output.getOptions();
    }

    /**
     * Interrupts running work and waits with no practical time limit, since Long.MAX_VALUE
     * nanoseconds is roughly 292 years.
     */
    private static void forceShutdown(ExecutorService executor) throws InterruptedException {
        executor.shutdownNow();
        executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
    }

    /**
     * Lets already submitted tasks finish but accepts no new ones, then waits for them to end.
     */
    private static void shutdownGracefully(ExecutorService executor) throws InterruptedException {
        executor.shutdown();
        executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
    }

    private ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = ThreadPools.newFixedPool("MT-UpgradeSearch",
                                                   Runtime.getRuntime().availableProcessors());
        }
        return executor;
    }

    /**
     * Calls collectResults on each started task and then empties the list, so results are gathered
     * once per enqueue.
     */
    private void cancelTasks() {
        for (ParallelPathSearch t : tasks) {
            t.collectResults();
        }
        tasks.clear();
    }

    @Override
    public TopResults getResults() {
        return result;
    }

    @Override
    public void enqueue(UpgradePath path) throws InterruptedException {
        logger.log(LogLevel.INFO, tag, String.format(Locale.getDefault(), "searchUpgradePaths: %d -> %d",
                                                     path.getFirstId(), path.getLastId()));
        long timer = System.nanoTime();
        // A path whose last id no rule matches is skipped entirely, leaving the results untouched.
        // Only the timing log is written for it.
        if (PathSearchUtil.anyRuleMatches(rules, path.getLastId())) {
            try {
                for (BucketIndex table : rules) {
                    Collection<ArrayList<TradeItem>> grouped = table.getGroups(path.getFirstId());
                    if (grouped != null) {
                        ParallelPathSearch task =
                                new ParallelPathSearch(rules, result, table, grouped, path.getFirstId(), path.getLastId());
                        if (settings.multiThread) {
                            task.setExecutor(getExecutor());
                        }
                        task.start();
                        tasks.add(task);
                    }
                }
            }
            catch (Exception err) {
                // When a pool exists and a failure occurs mid-loop, the pool is stopped and the
                // tasks already started have their results collected before the exception is
                // rethrown.
                if (executor != null) {
                    forceShutdown(executor);
                    cancelTasks();
                }
                throw err;
            }
            if (executor != null) {
                try {
                    // The finally block still forces shutdown and collects results if the graceful
                    // wait is interrupted.
                    shutdownGracefully(executor);
                }
                finally {
                    forceShutdown(executor);
                    cancelTasks();
                }
            }
        }
        logger.log(LogLevel.INFO, tag,
                   String.format(Locale.getDefault(), "searchUpgradePaths: complete (%d ns)",
                                 System.nanoTime() - timer));
    }
}
