/*
 * Reports a seller, by name, whose someoneElse flag was toggled.
 */
package org.galnevik.jpgexplore.list.adapter;

public interface SomeoneElseListener {
    void onSomeoneElseChanged(String seller, boolean someoneElse);
}
