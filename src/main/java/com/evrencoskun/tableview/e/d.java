/*
 * Orders whole rows by the content of their cell at one column, using the inherited null-safe
 * comparison and swapping the arguments for DESCENDING.
 */
package com.evrencoskun.tableview.e;

import java.util.Comparator;
import java.util.List;

public class d extends a_2 implements Comparator<List<g>> {
    private int b;

    public d(int columnIndex, i sortingOrder) {
        this.b = columnIndex;
        // Stores the order in the inherited field a, which compare reads.
        this.a = sortingOrder;
    }

    @Override // java.util.Comparator
    public int compare(List<g> cellRowA, List<g> cellRowB) {
        Object o1 = cellRowA.get(this.b).getContent();
        Object o2 = cellRowB.get(this.b).getContent();
        if (this.a == i.DESCENDING) {
            return a(o2, o1);
        }
        return a(o1, o2);
    }
}
