package app.constants;

/**
 * Parser of the remote data about item at offer.
 */
interface ItemParser {
    Object parse(String json);
}
