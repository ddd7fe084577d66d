/*
 * Maps one integer index to another integer index.
 */
package app.model;

public interface IndexMapper {

    int mapIndex(int index);

}
