/*
 * Shows a ship's specifications as rows of name, value and unit in a RecyclerView. setShip
 * rebuilds a SpecList holding one ValueCell for each index in Ship.SPEC_INDICES whose spec is not
 * null, then refreshes all rows. Row views forward taps to the adapter, which reports the tapped
 * cell's spec index, not its position, to a SpecClickListener.
 */
package org.galnevik.jpgexplore.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Ship;

import java.util.ArrayList;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.table.model.ValueCell;

public final class SpecsAdapter extends RecyclerView.Adapter<SpecsAdapter.SpecViewHolder> implements ItemClickListener {

    /**
     * Sized for every spec index, though ships missing some specs fill fewer rows.
     */
    private final SpecList specs = new SpecList(Ship.SPEC_INDICES.length);
    private final Resources resources;
    private SpecClickListener listener;

    public SpecsAdapter(Context context) {
        resources = context.getResources();
    }

    @Override
    public int getItemCount() {
        return specs.size();
    }

    @Override
    public void onItemClick(View view, int position, boolean longClick) {
        switch (view.getId()) {
            case R.id.spec_name:
            case R.id.spec_value:
            case R.id.spec_unit:
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    ValueCell cell = specs.get(position);
                    listener.onSpecClick(cell.specIndex);
                }
                break;
        }
    }

    /**
     * A null ship leaves the list empty and clears the rows.
     */
    public void setShip(Ship ship) {
        specs.clear();

        if (ship != null) {
            specs.fillFromShip(ship);
        }

        notifyDataSetChanged();
    }

    public void setListener(SpecClickListener listener) {
        this.listener = listener;
    }

    @Override
    public SpecViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.specs_ship_info, parent, false);
        return new SpecViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SpecViewHolder holder, int position) {
        ValueCell spec = specs.get(position);
        holder.bind(spec, resources);
        holder.setListener(this);
    }

    public interface SpecClickListener {

        void onSpecClick(int specId);
    }

    private static final class SpecList extends ArrayList<ValueCell> {

        SpecList(int capacity) {
            super(capacity);
        }

        void fillFromShip(final Ship ship) {
            for (int specIndex : Ship.SPEC_INDICES) {
                Comparable<?> spec = ship.getSpec(specIndex);
                if (spec != null) {
                    add(new ValueCell(specIndex, spec));
                }
            }
        }
    }

    static final class SpecViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView nameView;
        private final TextView valueView;
        private final TextView unitView;

        private ItemClickListener listener;

        SpecViewHolder(View specView) {
            super(specView);

            nameView = (TextView) specView.findViewById(R.id.spec_name);
            nameView.setOnClickListener(this);

            valueView = (TextView) specView.findViewById(R.id.spec_value);
            valueView.setOnClickListener(this);

            unitView = (TextView) specView.findViewById(R.id.spec_unit);
            unitView.setOnClickListener(this);
        }

        /**
         * Both arrays are indexed by spec index, so each needs an entry for every value in
         * SPEC_INDICES or the lookup throws ArrayIndexOutOfBoundsException. The arrays are read
         * from resources again on every bind.
         */
        void bind(ValueCell spec, Resources resources) {
            String[] names = resources.getStringArray(R.array.ship_spec_names_array);
            nameView.setText(names[spec.specIndex]);

            valueView.setText(spec.text);

            String[] units = resources.getStringArray(R.array.ship_spec_units_array);
            unitView.setText(units[spec.specIndex]);
        }

        void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition(), false);
            }
        }
    }
}
