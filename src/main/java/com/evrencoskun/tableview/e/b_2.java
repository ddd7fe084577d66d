/*
 * Orders row-header objects by the content of one column in their rows. Each header's position in
 * the header list selects the row with the same index, and that row's cell at the column supplies
 * the value.
 */
package com.evrencoskun.tableview.e;

import java.util.Comparator;
import java.util.List;

public class b_2 implements Comparator {
    private int c;
    private List<g> a;
    private i d;
    private List<List<g>> b;
    private d e;

    public b_2(List<g> headers, List<List<g>> rows, int columnIndex, i order) {
        this.a = headers;
        this.b = rows;
        this.c = columnIndex;
        this.d = order;
        this.e = new d(columnIndex, order);
    }

    @Override // java.util.Comparator
    public int compare(Object header1, Object header2) {
        // indexOf matches by equals and takes the first match; a header missing from the list
        // gives -1, and get(-1) then throws.
        int pos1 = this.a.indexOf(header1);
        Object o1 = this.b.get(pos1).get(this.c).getContent();
        int pos2 = this.a.indexOf(header2);
        Object o2 = this.b.get(pos2).get(this.c).getContent();
        // e.a is the inherited two-argument comparison, which ignores e's stored order, so
        // descending order is produced here by swapping the arguments.
        if (this.d == i.DESCENDING) {
            return this.e.a(o2, o1);
        }
        return this.e.a(o1, o2);
    }
}
