/*
 * Sort states of a column; UNSORTED removes the column's entry from the sort state.
 */
package com.evrencoskun.tableview.e;

public enum i {
    ASCENDING,
    DESCENDING,
    UNSORTED
}
