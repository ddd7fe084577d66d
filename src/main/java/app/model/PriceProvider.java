/*
 * Returns a price, boxed as Double, for a given TradeItem.
 */
package app.model;

public interface PriceProvider {

    Double getPrice(TradeItem item);
}
