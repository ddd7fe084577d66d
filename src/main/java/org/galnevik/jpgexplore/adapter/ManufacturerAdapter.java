/*
 * Supplies a spinner with manufacturers, each wrapped in a ShipSummary, and draws both the closed
 * spinner and its dropdown rows with a custom layout. setManufacturers replaces the contents, and
 * getView and getDropDownView share one binder that differs only in background and logo
 * visibility. As a ShipIndexMapper it maps in both directions: resolvePosition turns a list index
 * into a summary id, and resolveShipId searches for the list index of a given id.
 */
package org.galnevik.jpgexplore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.model.Manufacture;
import app.util.Pair;
import app.util.PairList;

import java.util.ArrayList;
import java.util.List;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.table.model.ShipSummary;
import org.galnevik.jpgexplore.ui.AsyncImageView;
import org.galnevik.jpgexplore.ui.ShipIndexMapper;

public final class ManufacturerAdapter extends ArrayAdapter<ShipSummary> implements ShipIndexMapper {
    private final LayoutInflater inflater;

    public ManufacturerAdapter(@NonNull Context context) {
        super(context, android.R.layout.simple_spinner_item);

        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the iteration order of the pair list and uses only the second element of each pair.
     * Clearing before addAll makes the call a full replacement.
     */
    public void setManufacturers(PairList<Manufacture> manufacturers) {
        List<ShipSummary> summaries = new ArrayList<>(manufacturers.size());
        for (Pair<Integer, Manufacture> entry : manufacturers) {
            summaries.add(new ShipSummary(entry.second));
        }

        this.clear();
        this.addAll(summaries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, true);
    }

    /**
     * Returns the id of the summary at this index, or -1 when the item is null.
     */
    @Override
    public int resolvePosition(int index) {
        ShipSummary manufacture = getItem(index);

        return manufacture != null ? manufacture.id : -1;
    }

    /**
     * The argument is compared against summary ids; the scan is linear, returns the first matching
     * index, and returns -1 when no id matches.
     */
    @Override
    public int resolveShipId(int position) {
        for (int i = 0; i < getCount(); i++) {
            ShipSummary manufacturer = getItem(i);

            if (manufacturer != null && manufacturer.id == position) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A new row is inflated only when there is no view to recycle, and its holder is stored in the
     * view's tag so later calls can reuse it.
     */
    private View bindView(int position, View convertView, ViewGroup parent, boolean inDropDown) {
        ManufacturerViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.manufacturer_list_item, parent, false);
            holder = new ManufacturerViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ManufacturerViewHolder) convertView.getTag();
        }

        ShipSummary manufacture = getItem(position);
        if (manufacture != null) {
            // Dropdown rows get the selector background and a visible logo, while the closed
            // spinner shows the header background with the logo hidden.
            holder.setSelected(inDropDown);
            holder.bind(manufacture);
        }

        return convertView;
    }

    static final class ManufacturerViewHolder {
        private final View itemView;
        private final AsyncImageView logo;
        private final TextView name;

        ManufacturerViewHolder(View itemView) {
            this.itemView = itemView;
            this.logo = itemView.findViewById(R.id.icon);
            // The placeholder icon is set once, when the row's holder is created.
            this.logo.setPlaceholderIcon(R.drawable.icon_manufacturer);
            this.name = itemView.findViewById(R.id.name);
        }

        void bind(ShipSummary ship) {
            logo.setImageUrl(ship.iconUrl);
            name.setText(ship.name);
        }

        void setSelected(boolean selected) {
            itemView.setBackgroundResource(selected ? R.drawable.manufacturer_list_selector : R.color.header_background);
            logo.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
