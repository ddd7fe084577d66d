/*
 * Returns a price, boxed as Double, for an integer index.
 */
package app.model;

public interface IndexPriceProvider {

    Double getPriceAt(int index);

}
