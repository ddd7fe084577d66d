/*
 * Binds one ship choice: a spinner of ships, the ship's image and its price. Selections through
 * selectShip and those the spinner reports both go to updateShip. It looks up ship and price in
 * the shared ShipCollection by the same int and shows the image URL and dollar price, clearing
 * either when its lookup gives null. Taps on the image or price go to an optional ClickListener.
 */
package org.galnevik.jpgexplore.ui.upgrade;

import android.view.View;
import android.widget.TextView;

import app.cache.store.ShipCollection;
import app.model.Ship;
import app.util.StringUtil;

import java.util.Collection;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.adapter.ManufacturerAdapter2;
import org.galnevik.jpgexplore.ui.AsyncImageView;
import org.galnevik.jpgexplore.ui.IdObjectSpinner;

public final class ShipUpgradeViewHolder extends ViewHolder implements IdObjectSpinner.OnIdObjectSelectedListener, View.OnClickListener {
    private final ShipCollection dataSource;

    /**
     * Package-visible so SelectRunnable can repeat a selection on it.
     */
    final IdObjectSpinner shipSpinner;
    private final ManufacturerAdapter2 adapter;
    private final AsyncImageView shipImage;
    private final TextView priceText;

    private ClickListener clickListener;

    public ShipUpgradeViewHolder(View view, ShipCollection dataSource) {
        super(view);
        this.dataSource = dataSource;

        adapter = new ManufacturerAdapter2(view.getContext(), 4);

        shipSpinner = view.findViewById(R.id.upgrade_ship_id);
        shipSpinner.setAdapter(adapter);

        shipImage = view.findViewById(R.id.upgrade_ship_image);
        shipImage.setPlaceholderIcon(R.drawable.icon_ship);

        priceText = view.findViewById(R.id.upgrade_ship_price);

        shipSpinner.setOnIdObjectSelectedListener(this);
        shipImage.setOnClickListener(this);
        priceText.setOnClickListener(this);
    }

    /**
     * Image and price are looked up separately, so a ship with no price still shows its image
     * beside an empty price.
     */
    private void updateShip(int position) {
        Ship ship = dataSource.getShip(position);

        if (ship != null) {
            shipImage.setImageUrl(ship.getImageUrl());
        } else {
            shipImage.setImageUrl(null);
        }

        Double price = dataSource.getPriceAt(position);

        if (price != null) {
            priceText.setText(StringUtil.formatDollars(price));
        } else {
            priceText.setText(null);
        }
    }

    /**
     * Selects at once and posts the same selection to run again on the spinner's queue. It updates
     * image and price right away from the same id rather than waiting for onObjectSelected.
     */
    public void selectShip(int shipId) {
        shipSpinner.selectById(shipId);
        /* Repeat the selection once the spinner has processed pending layout */
        shipSpinner.post(new SelectRunnable(this, shipId));

        updateShip(shipId);
    }

    public void setShips(Collection<Ship> ships) {
        adapter.setShips(ships, dataSource);
    }

    @Override
    public void onObjectSelected(IdObjectSpinner spinner, int position) {
        updateShip(position);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getSelectedShipId() {
        return shipSpinner.getSelectedObjectId();
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(this, v);
        }
    }
}
