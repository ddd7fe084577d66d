/*
 * Declares no methods; ItemIndex2 implements it.
 */
package app.source;

public interface Marker {

}
