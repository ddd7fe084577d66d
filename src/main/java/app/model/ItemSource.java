/*
 * Four values that a TradeItem stores as its source and serializes by name.
 */
package app.model;

public enum ItemSource {
    OFFICIAL_MARKET, GREY_MARKET, HANGAR, SELLER_ITEMS;
}
