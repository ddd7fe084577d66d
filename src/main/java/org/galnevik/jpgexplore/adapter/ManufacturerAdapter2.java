/*
 * Feeds a spinner with ship offers. setShips turns each ship that the price provider prices into a
 * ShipOffer and replaces the adapter contents, dropping unpriced ships. getView and
 * getDropDownView share createView, which inflates or recycles a row, keeps a
 * ManufacturerViewHolder in the view tag, and binds the offer in header style for the closed
 * spinner or list style for drop-down rows. Two lookup methods translate between offer ids and
 * adapter positions by a linear scan of the items.
 */
package org.galnevik.jpgexplore.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.IndexPriceProvider;
import app.model.Ship;
import app.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.table.model.ShipOffer;
import org.galnevik.jpgexplore.ui.AsyncImageView;
import org.galnevik.jpgexplore.ui.ShipIndexMapper;

public final class ManufacturerAdapter2 extends ArrayAdapter<ShipOffer> implements ShipIndexMapper {

    private final LayoutInflater inflater;
    /**
     * Alignment applied to the name only in header-style rows; drop-down rows fall back to
     * inherited alignment.
     */
    private final int textAlignment;

    public ManufacturerAdapter2(Context context, int textAlignment) {
        // The simple_spinner_item layout passed up here is not used for rows, because both view
        // methods are overridden to inflate ship_list_item instead.
        super(context, android.R.layout.simple_spinner_item);

        inflater = LayoutInflater.from(context);
        this.textAlignment = textAlignment;
    }

    /**
     * Holder pattern: a fresh view gets a holder stored as its tag and a recycled view hands it
     * back, so findViewById runs once per view. A null item leaves a recycled view showing
     * whatever it last displayed.
     */
    private View createView(int position, View convertView, ViewGroup parent, boolean header) {
        ManufacturerViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ship_list_item, parent, false);
            holder = new ManufacturerViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ManufacturerViewHolder) convertView.getTag();
        }

        ShipOffer offer = getItem(position);
        if (offer != null) {
            holder.bind(offer, textAlignment, header);
        }

        return convertView;
    }

    @Override
    public int resolveShipId(int index) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            ShipOffer offer = getItem(i);
            if (offer != null && offer.id == index) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Ships whose price is null are skipped, so the adapter can end up with fewer items than ships
     * passed in; clear and addAll run only after the whole list is built.
     */
    public void setShips(Collection<Ship> ships, IndexPriceProvider priceProvider) {
        List<ShipOffer> offers = new ArrayList<>(ships.size());
        for (Ship ship : ships) {
            Double price = priceProvider.getPriceAt(ship.getId());
            if (price != null) {
                offers.add(new ShipOffer(ship, price));
            }
        }

        clear();
        addAll(offers);
    }

    @Override
    public int resolvePosition(int itemIndex) {
        ShipOffer offer = getItem(itemIndex);
        return offer != null
                ? offer.id
                : -1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner shows the selected offer in header style; drop-down rows use list
        // style.
        return createView(position, convertView, parent, true);
    }

    static final class ManufacturerViewHolder {

        private final View itemView;
        private final TextView nameView;
        private final TextView priceView;
        private final AsyncImageView iconView;

        ManufacturerViewHolder(View itemView) {
            this.itemView = itemView;

            iconView = (AsyncImageView) itemView.findViewById(R.id.icon);
            iconView.setPlaceholderIcon(R.drawable.icon_manufacturer);

            nameView = (TextView) itemView.findViewById(R.id.name);
            priceView = (TextView) itemView.findViewById(R.id.price);
        }

        /**
         * Each branch sets every property the other branch changes (background, icon and price
         * visibility, typeface, alignment), so a recycled view never keeps the other style.
         */
        void bind(ShipOffer offer, int textAlignment, boolean header) {
            nameView.setText(offer.name);

            if (header) {
                itemView.setBackgroundResource(R.color.header_background);
                iconView.setVisibility(View.GONE);

                nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
                nameView.setTextAlignment(textAlignment);

                priceView.setVisibility(View.GONE);
            } else {
                itemView.setBackgroundResource(R.drawable.manufacturer_list_selector);
                iconView.setImageUrl(offer.iconUrl);
                iconView.setVisibility(View.VISIBLE);

                nameView.setTypeface(nameView.getTypeface(), Typeface.NORMAL);
                nameView.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);

                priceView.setText(StringUtil.formatDollars(offer.price));
                priceView.setVisibility(View.VISIBLE);
            }
        }
    }
}
