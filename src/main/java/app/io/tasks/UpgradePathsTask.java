/*
 * Runs an upgrade-path search for one path and returns the ranked results. The constructor picks
 * the search engine up front from the factory's SearchOptions, and execute only enqueues the key
 * path and reads back the TopResults. Factory collects BucketIndex rules through addRule and
 * passes that same list instance to every search it builds, so rules should be added before tasks
 * are created and run.
 */
package app.io.tasks;

import app.cache.index.BucketIndex;
import app.cache.loader.BaseTask;
import app.cache.loader.Task2;
import app.cache.loader.TaskFactory;
import app.cache.store.ShipCollection;
import app.model.UpgradePath;
import app.search.ranking.SearchOptions;
import app.search.ranking.TaskQueue;
import app.search.ranking.TopResults;
import app.upgrade.search.ParallelSearchFactory;
import app.upgrade.search.SearchFactory;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches upgrade paths for the given path
 */
public final class UpgradePathsTask extends BaseTask<UpgradePath, TopResults> {

    private final TaskQueue search;

    private UpgradePathsTask(Factory factory, UpgradePath key) {
        super(factory.logger, key);
        TaskQueue search;
        // When searchReplace is set, the recursive SearchFactory is used with unpriced results.
        // Otherwise the parallel factory is used, and the results are seeded with the price the
        // ShipCollection reports for the path's last id, when it has one.
        if (factory.settings.searchReplace) {
            TopResults output = new TopResults(factory.settings);
            search = new SearchFactory(reporter).createSearch(factory.settings.searchAlgorithm, factory.rules, output);
        }
        else {
            Double desiredPrice = factory.matcher.getPriceAt(key.getLastId());
            TopResults output;
            if (desiredPrice != null) {
                output = new TopResults(factory.settings, desiredPrice);
            }
            else {
                output = new TopResults(factory.settings);
            }
            search = new ParallelSearchFactory(reporter).createSearch(factory.settings.searchAlgorithm, factory.rules, output);
        }
        this.search = search;
    }

    @Override
    public TopResults execute() {
        try {
            search.enqueue(key);
        } catch (InterruptedException ignored) {
        }
        // An interrupted search is not reported, and whatever the results object holds at that
        // point is returned.
        return search.getResults();
    }

    public static final class Factory implements TaskFactory<UpgradePath, TopResults> {
        private final Logger logger;
        private final ShipCollection matcher;
        private final List<BucketIndex> rules = new ArrayList<>();
        private final SearchOptions settings;

        public Factory(Logger report,
                       ShipCollection matcher,
                       SearchOptions settings) {
            this.logger = report;
            this.matcher = matcher;
            this.settings = settings;
        }

        @Override
        public Task2<UpgradePath, TopResults> create(UpgradePath key) {
            return new UpgradePathsTask(this, key);
        }

        public void addRule(BucketIndex table) {
            // Empty indexes are dropped here, so searches only ever see tables with content.
            if (table.isEmpty()) return;
            rules.add(table);
        }

    }

}
