/*
 * Turns a collection of Ship objects into a grid with one row per ship and one column per index in
 * Ship.SPEC_INDICES. setShips builds three lists from the ships: Integer column headers, ShipRef
 * row headers and ValueCell cells. It passes all three to the inherited a(columns, rows, cells)
 * call. The overrides inflate a fixed layout for each kind of item and bind each holder by casting
 * the model they receive to Integer, ShipRef or ValueCell. getShipId and getShipIds read ShipRef
 * ids back through e(), so they depend on the row models that setShips supplied.
 */
package org.galnevik.jpgexplore.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.Ship;

import com.evrencoskun.tableview.a.a.a.b_2;
import com.evrencoskun.tableview.a.a_2;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.table.model.ShipRef;
import org.galnevik.jpgexplore.table.model.ValueCell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public final class ShipSpecTableAdapter extends a_2<Integer, ShipRef, ValueCell> {
  private final Context context;

  public ShipSpecTableAdapter(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  public b_2 a(ViewGroup parent, int viewType) {
    // attachToRoot is false, so the parent only supplies layout parameters and the returned holder
    // carries a view that is not yet attached.
    View layout = LayoutInflater.from(context).inflate(R.layout.spec_value_cell_layout, parent, false);
    return new SpecValueViewHolder(layout);
  }

  @Override
  public View a() {
    // The parent is null here, so root layout parameters declared in corner_header_layout are not
    // applied to the returned view.
    return LayoutInflater.from(context).inflate(R.layout.corner_header_layout, null);
  }

  @Override
  public b_2 c(ViewGroup parent, int viewType) {
    View header = LayoutInflater.from(context).inflate(R.layout.ship_name_row_header_layout, parent, false);
    return new ShipNameViewHolder(header);
  }

  /**
   * The cast works because setShips only puts ValueCell objects in the cell lists; a model of any
   * other type would throw ClassCastException.
   */
  @Override
  public void a(b_2 holder, Object cellItemModel, int columnPosition, int rowPosition) {
    ((SpecValueViewHolder)holder).bind((ValueCell)cellItemModel);
  }

  @Override
  public void a(b_2 holder, Object rowHeaderItemModel, int rowPosition) {
    ((ShipNameViewHolder)holder).bind((ShipRef)rowHeaderItemModel);
  }

  @Override
  public b_2 b(ViewGroup parent, int viewType) {
    View header = LayoutInflater.from(context).inflate(R.layout.ship_spec_column_header_layout, parent, false);
    return new SpecNameViewHolder(header);
  }

  /**
   * The header model is the spec index itself; the Resources are passed along so the holder can
   * look up that index's name and unit strings.
   */
  @Override
  public void b(b_2 holder, Object columnHeaderItemModel, int columnPosition) {
    ((SpecNameViewHolder)holder).bind((Integer)columnHeaderItemModel, context.getResources());
  }

  /**
   * This method and the next two all return 0, so each kind of item has one view type and the
   * viewType argument passed to the creators is always 0.
   */
  @Override
  public int a(int position) {
    return 0;
  }

  @Override
  public int b(int position) {
    return 0;
  }

  @Override
  public int c(int position) {
    return 0;
  }

  /**
   * Example: with two ships and five spec indices this builds five column headers, two row headers
   * and a 2 x 5 cell matrix. The ships are iterated twice, once for the headers and once for the
   * cells, so row i of the cells lines up with row header i only when both passes see the same
   * order.
   */
  public void setShips(Collection<Ship> ships) {
    final List<Integer> columnHeaders = new ArrayList<>(Ship.SPEC_INDICES.length);
    for (int index : Ship.SPEC_INDICES) {
      columnHeaders.add(index);
    }
    final List<ShipRef> rowHeaders = new ArrayList<>(ships.size());
    for (Ship ship : ships) {
      rowHeaders.add(new ShipRef(ship));
    }
    final List<List<ValueCell>> rows = new ArrayList<>(ships.size());
    for (final Ship ship : ships) {
      final List<ValueCell> row = new ArrayList<>(Ship.SPEC_INDICES.length);
      for (final int specIndex : Ship.SPEC_INDICES) {
        // A null spec still yields a placeholder cell, so every row has exactly
        // SPEC_INDICES.length cells and stays aligned with the column headers.
        final Comparable value = ship.getSpec(specIndex);
        if (value != null) {
          row.add(new ValueCell(specIndex, value));
        } else {
          row.add(new ValueCell(specIndex));
        }
      }
      rows.add(row);
    }
    a(columnHeaders, rowHeaders, rows);
  }

  /**
   * position is a row index; the cast assumes the element is a ShipRef, as setShips provides.
   */
  public int getShipId(int position) {
    return ((ShipRef) e().d(position)).id;
  }

  /**
   * Ids come back in row order, and the list holds exactly tvAdapter.a() entries.
   */
  public ArrayList<Integer> getShipIds() {
    final com.evrencoskun.tableview.a.a.a_2 tvAdapter = e();
    final ArrayList<Integer> shipIds = new ArrayList<>(tvAdapter.a());
    for (int i = 0; i < tvAdapter.a(); i++) {
      shipIds.add(((ShipRef) tvAdapter.d(i)).id);
    }
    return shipIds;
  }

  private static final class ShipNameViewHolder extends b_2 {
    private final TextView nameView;

    ShipNameViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.ship_name);
    }

    void bind(ShipRef shipRef) {
      nameView.setText(shipRef.name);
    }
  }

  private static final class SpecValueViewHolder extends b_2 {
    private final TextView valueView;

    SpecValueViewHolder(View itemView) {
      super(itemView);
      valueView = itemView.findViewById(R.id.spec_value);
    }

    void bind (ValueCell cell) {
      valueView.setText(cell.text);
    }
  }

  private static final class SpecNameViewHolder extends com.evrencoskun.tableview.a.a.a.AbstractSorterViewHolder {
    private final TextView specNameView;

    SpecNameViewHolder(View itemView) {
      super(itemView);
      specNameView = itemView.findViewById(R.id.spec_name);
    }

    void bind(Integer index, Resources resources) {
      final String[] specNames = resources.getStringArray(R.array.ship_spec_names_array);
      final String[] specUnits = resources.getStringArray(R.array.ship_spec_units_array);
      // Builds two lines, the name and then the unit in parentheses; for example, "Mass" and "kg"
      // give "Mass\n(kg)". The index must be valid in both string arrays, or the lookup throws
      // ArrayIndexOutOfBoundsException.
      final String display = String.format(Locale.getDefault(), "%s\n(%s)", specNames[index.intValue()], specUnits[index.intValue()]);
      specNameView.setText(display);
    }
  }
}
