/*
 * Base class with an empty sort hook taking a column index and a sort order, for subclasses to
 * override.
 */
package com.evrencoskun.tableview.e;

public abstract class f {
    public void a(int columnIndex, i sortOrder) {
    }
}
