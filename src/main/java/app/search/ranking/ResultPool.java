/*
 * A Result that also takes items by offer or put and returns one by pick.
 */
package app.search.ranking;

import app.model.TradeItem;

public interface ResultPool extends Result {
   	boolean offer(TradeItem upgrade, SearchOptions options, double extraScore);
   	void put(TradeItem upgrade, SearchOptions options);
   	TradeItem pick(SearchOptions options);
	
}
