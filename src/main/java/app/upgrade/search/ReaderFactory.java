/*
 * Chooses a path loader by Direction: ORDINAL and REMAINING each get their own loader sharing this
 * logger. Any other direction returns null, which callers must handle.
 */
package app.upgrade.search;

import app.search.ranking.Direction;
import app.util.Logger;

public final class ReaderFactory implements OrdinalPricePath.PathLoaderFactory.PathAlgorithmRegistry {
    private final Logger logger;

    ReaderFactory(Logger report) {this.logger = report;}

    @Override
    public OrdinalPricePath.PathLoader getPathBuilder(Direction direction) {
        switch (direction) {
            case ORDINAL:
                return new OrdinalPricePath.PathLoader(logger);
            case REMAINING:
                return new RemainingPricePath.RemainingPriceConfigLoader(logger);
            default:
                return null;
        }
    }
}
