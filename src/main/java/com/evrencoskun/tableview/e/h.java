/*
 * Holds one sort order value, which a() returns.
 */
package com.evrencoskun.tableview.e;

public class h {
    private i a;

    public i a() {
        return this.a;
    }
}
