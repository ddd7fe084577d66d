/*
 * Holds one direction button, shows a direction by setting the image level to the enum ordinal,
 * and passes taps to an optional ClickListener.
 */
package org.galnevik.jpgexplore.ui.upgrade;

import android.view.View;
import android.widget.ImageView;

import app.model.Direction;

import org.galnevik.jpgexplore.R;

public final class DirectionViewHolder extends ViewHolder implements View.OnClickListener {
    private final ImageView directionButton;

    private ClickListener clickListener;

    public DirectionViewHolder(View view) {
        super(view);

        directionButton = view.findViewById(R.id.upgrade_path_dir_button);
        directionButton.setOnClickListener(this);
    }

    public void bind(Direction direction) {
        // The drawable's levels must follow Direction's declaration order, so the first constant
        // shows level 0.
        directionButton.setImageLevel(direction.ordinal());
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener is set.
        if (clickListener != null) {
            clickListener.onItemClick(this, v);
        }
    }
}
