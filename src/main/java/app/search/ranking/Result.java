/*
 * Defines a comparable, serializable search result with a score, depth, cost and item links;
 * ResultFactory creates ResultPools either sized by a count or seeded from one result.
 */
package app.search.ranking;

import app.model.NodeSerializable;
import app.model.TradeItem;

import java.util.ArrayList;
import java.util.List;

public interface Result extends Comparable<Result>, NodeSerializable {
	double getScore();

	TradeItem selectFrom(ArrayList<TradeItem> path, SearchOptions options,
			int remainingSlots);

	int getDepth();

	TradeItem getItem();

	double getCost();

	TradeItem getSource();

	List<TradeItem> getChildren();

	public static interface Marker {}

	public static interface ResultFactory {
		ResultPool createPoolOfSize(int size);
    	ResultPool createPoolFor(Result result);
	}
	
}
