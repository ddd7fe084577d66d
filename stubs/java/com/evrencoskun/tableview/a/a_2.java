// Stand-in for the spec table library's (com.evrencoskun.tableview, a 0.8.8-era TableView) table adapter; written from its callers.
package com.evrencoskun.tableview.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.a.a.a.AbstractSorterViewHolder;
import com.evrencoskun.tableview.a.a.a.b_2;

import java.util.List;

/**
 * Table adapter: the subclass makes and binds the holders of cells, column headers (CH) and row
 * headers (RH); this class keeps the three lists and feeds them to the TableView it is set on.
 */
public abstract class a_2<CH, RH, C> {
    private final ColumnHeaderAdapter columnHeaders = new ColumnHeaderAdapter();
    private final RowHeaderAdapter rowHeaders = new RowHeaderAdapter();
    private final CellRowAdapter cellRows = new CellRowAdapter();
    private TableView tableView;

    public a_2(Context context) {
    }

    /** Creates a cell holder. */
    public abstract b_2 a(ViewGroup parent, int viewType);

    /** Creates a column header holder. */
    public abstract b_2 b(ViewGroup parent, int viewType);

    /** Creates a row header holder. */
    public abstract b_2 c(ViewGroup parent, int viewType);

    /** Binds a cell. */
    public abstract void a(b_2 holder, Object cellItemModel, int columnPosition, int rowPosition);

    /** Binds a column header. */
    public abstract void b(b_2 holder, Object columnHeaderItemModel, int columnPosition);

    /** Binds a row header. */
    public abstract void a(b_2 holder, Object rowHeaderItemModel, int rowPosition);

    /** The view in the top left corner. */
    public abstract View a();

    /** View type of the cells of a column. */
    public abstract int a(int columnPosition);

    /** View type of a column header. */
    public abstract int b(int columnPosition);

    /** View type of a row header. */
    public abstract int c(int rowPosition);

    /**
     * Sets all items; cellItems holds one list per row, index-aligned with rowHeaderItems and with
     * one cell per column header.
     */
    public void a(List<CH> columnHeaderItems, List<RH> rowHeaderItems, List<List<C>> cellItems) {
        columnHeaders.setItems(columnHeaderItems, true);
        rowHeaders.setItems(rowHeaderItems, true);
        cellRows.setItems(cellItems, true);
    }

    /** The row header adapter, in the shown row order. */
    public com.evrencoskun.tableview.a.a.a_2<RH> e() {
        return rowHeaders;
    }

    /** Rebinds every header and cell. */
    public void refresh() {
        columnHeaders.notifyDataSetChanged();
        rowHeaders.notifyDataSetChanged();
        cellRows.notifyDataSetChanged();
    }

    public void setTableView(TableView tableView) {
        this.tableView = tableView;
    }

    public com.evrencoskun.tableview.a.a.a_2<CH> getColumnHeaderAdapter() {
        return columnHeaders;
    }

    public com.evrencoskun.tableview.a.a.a_2<List<C>> getCellRowAdapter() {
        return cellRows;
    }

    private com.evrencoskun.tableview.c.a_2 listener() {
        return tableView == null ? null : tableView.getTableViewListener();
    }

    private static int position(RecyclerView.ViewHolder holder) {
        return holder.getBindingAdapterPosition();
    }

    private final class ColumnHeaderAdapter extends com.evrencoskun.tableview.a.a.a_2<CH> {
        @Override
        public int getItemViewType(int position) {
            return a_2.this.b(position);
        }

        @Override
        public b_2 onCreateViewHolder(ViewGroup parent, int viewType) {
            final b_2 holder = a_2.this.b(parent, viewType);
            // Every column header gets the same fixed width, unlike the library, which measures
            // headers and cells and widens each column to fit its widest content.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(TableView.dp(parent, TableView.COLUMN_WIDTH_DP), ViewGroup.LayoutParams.MATCH_PARENT));
            holder.itemView.setOnClickListener(v -> {
                final com.evrencoskun.tableview.c.a_2 l = listener();
                if (l != null && position(holder) != RecyclerView.NO_POSITION) {
                    l.c(holder, position(holder));
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                final com.evrencoskun.tableview.c.a_2 l = listener();
                if (l != null && position(holder) != RecyclerView.NO_POSITION) {
                    l.b(holder, position(holder));
                }
                return true;
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(b_2 holder, int position) {
            com.evrencoskun.tableview.f.a_2.a(holder.itemView, TableView.dp(holder.itemView, TableView.COLUMN_WIDTH_DP));
            a_2.this.b(holder, d(position), position);
            if (holder instanceof AbstractSorterViewHolder && tableView != null) {
                ((AbstractSorterViewHolder) holder).a(tableView.getSortingStatus(position));
            }
        }
    }

    private final class RowHeaderAdapter extends com.evrencoskun.tableview.a.a.a_2<RH> {
        @Override
        public int getItemViewType(int position) {
            return a_2.this.c(position);
        }

        @Override
        public b_2 onCreateViewHolder(ViewGroup parent, int viewType) {
            final b_2 holder = a_2.this.c(parent, viewType);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TableView.dp(parent, TableView.ROW_HEIGHT_DP)));
            holder.itemView.setOnClickListener(v -> {
                final com.evrencoskun.tableview.c.a_2 l = listener();
                if (l != null && position(holder) != RecyclerView.NO_POSITION) {
                    l.a(holder, position(holder));
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                final com.evrencoskun.tableview.c.a_2 l = listener();
                if (l != null && position(holder) != RecyclerView.NO_POSITION) {
                    l.d(holder, position(holder));
                }
                return true;
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(b_2 holder, int position) {
            a_2.this.a(holder, d(position), position);
        }
    }

    /**
     * One item per row: a horizontal strip holding that row's cell holders, one per column.
     */
    private final class CellRowAdapter extends com.evrencoskun.tableview.a.a.a_2<List<C>> {
        @Override
        public b_2 onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is a plain LinearLayout strip that holds one holder per column, unlike the
            // library, where each row is a nested horizontal RecyclerView that recycles cell
            // holders as the columns scroll.
            final LinearLayout strip = new LinearLayout(parent.getContext());
            strip.setOrientation(LinearLayout.HORIZONTAL);
            strip.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, TableView.dp(parent, TableView.ROW_HEIGHT_DP)));
            return new RowHolder(strip);
        }

        @Override
        public void onBindViewHolder(b_2 holder, int position) {
            final RowHolder row = (RowHolder) holder;
            final List<C> cells = d(position);
            final int count = cells == null ? 0 : cells.size();

            if (row.cells.length != count) {
                row.strip.removeAllViews();
                row.cells = new b_2[count];
                for (int column = 0; column < count; column++) {
                    final b_2 cell = a_2.this.a(row.strip, a_2.this.a(column));
                    final int cellColumn = column;
                    cell.itemView.setOnClickListener(v -> {
                        final com.evrencoskun.tableview.c.a_2 l = listener();
                        if (l != null && position(row) != RecyclerView.NO_POSITION) {
                            l.a(cell, cellColumn, position(row));
                        }
                    });
                    cell.itemView.setOnLongClickListener(v -> {
                        final com.evrencoskun.tableview.c.a_2 l = listener();
                        if (l != null && position(row) != RecyclerView.NO_POSITION) {
                            l.b(cell, cellColumn, position(row));
                        }
                        return true;
                    });
                    row.strip.addView(cell.itemView, new LinearLayout.LayoutParams(TableView.dp(row.strip, TableView.COLUMN_WIDTH_DP), ViewGroup.LayoutParams.MATCH_PARENT));
                    row.cells[column] = cell;
                }
            }

            for (int column = 0; column < count; column++) {
                a_2.this.a(row.cells[column], cells.get(column), column, position);
            }
        }
    }

    private static final class RowHolder extends b_2 {
        final LinearLayout strip;
        b_2[] cells = new b_2[0];

        RowHolder(LinearLayout strip) {
            super(strip);
            this.strip = strip;
        }
    }
}
