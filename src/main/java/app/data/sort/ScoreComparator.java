/*
 * Orders ships ascending by the price the provider returns for each ship's id. A ship with no
 * price sorts before one with a price, and two ships without prices tie. For example, prices null,
 * 2.0 and 1.5 sort to null, 1.5, 2.0.
 */
package app.data.sort;

import app.model.IndexPriceProvider;
import app.model.Ship;

public final class ScoreComparator implements ItemComparator
{
    private final IndexPriceProvider scorer;

    public ScoreComparator(IndexPriceProvider item)
    {
        scorer = item;
    }

    @Override
    public int compare(Ship item, Ship other)
    {
        if (item == other)
        {
            return 0;
        }
        Double score = scorer.getPriceAt(item.getId());
        Double otherScore = scorer.getPriceAt(other.getId());
        if (score != null)
        {
            return otherScore != null ? score.compareTo(otherScore) : 1;
        }
        else
        {
            return otherScore != null ? -1 : 0;
        }
    }
}
