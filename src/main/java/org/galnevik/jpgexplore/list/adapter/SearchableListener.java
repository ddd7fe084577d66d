/*
 * Reports a seller, by name, being set searchable or not.
 */
package org.galnevik.jpgexplore.list.adapter;

public interface SearchableListener {
    void onSearchableChanged(String seller, boolean searchable);
}
