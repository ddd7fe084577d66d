/*
 * Maps a Direction to the factory that creates search pools of the matching path class: REMAINING
 * gives RemainingPricePath pools, while ORDINAL and every other value give OrdinalPricePath pools.
 */
package app.upgrade.search;

import app.search.ranking.Direction;
import app.search.ranking.Result;

public final class PathBuilderFactory {

    public static Result.ResultFactory createBuilderFactory(Direction whichStrategy) {
        switch (whichStrategy) {
            default:
            case ORDINAL:
                return new OrdinalPricePath.OrdinalPathBuilderProvider();
            case REMAINING:
                return new RemainingPricePath.RemainingPriceBuilderProvider();
        }
    }
}
