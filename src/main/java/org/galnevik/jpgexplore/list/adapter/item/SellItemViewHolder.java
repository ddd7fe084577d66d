/*
 * Shows one sell item in a list row and turns taps on it into listener callbacks. The adapter is
 * expected to set the listeners, the action handler and the selection mode before calling bind,
 * which reads selectionMode to decide whether to rebuild the action button bar. A click on the row
 * itself flips selectionMode locally and reports it through SellItemListener. Clicks and long
 * clicks on the image and own-count views go to the ItemClickListener. Checkbox changes, button
 * bar presses and selection reports all carry the holder's current adapter position.
 */
package org.galnevik.jpgexplore.list.adapter.item;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.store.ShipCollection;
import app.model.IdSetProvider;
import app.model.SellItem;
import app.model.Ship;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.StringUtil;

import java.util.Set;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.adapter.ButtonBarListener;
import org.galnevik.jpgexplore.adapter.ItemClickListener;
import org.galnevik.jpgexplore.adapter.ItemLongClickListener;
import org.galnevik.jpgexplore.actions.ListingButtonBuilder;
import org.galnevik.jpgexplore.platform.UiHelper;
import org.galnevik.jpgexplore.ui.AsyncImageView;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;

/**
 * View holder for a single sell item row.
 */
public final class SellItemViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener,
        ButtonBarLayout.OnButtonClickListener, CompoundButton.OnCheckedChangeListener {

    // Base view
    private final ButtonBarLayout buttonBar;

    // Item visuals
    private final AsyncImageView image;
    private final TextView destName;
    private final TextView upgradeFromLabel;
    private final TextView upgradeFromName;
    private final TextView quantity;
    private final TextView missing;
    private final TextView insurance;
    private final TextView ownCount;
    private final TextView status;
    private final TextView statusName;
    private final TextView priceDiff;
    private final TextView price;

    // Selection
    private final CheckBox checkBox;
    /**
     * Decides in bind whether the action buttons are rebuilt. A row click flips it, and
     * setSelectionMode sets it while also showing or hiding the bar.
     */
    private boolean selectionMode;
    private SellItemListener selectionListener;
    private ItemClickListener clickListener;
    /**
     * Receives checkbox state changes through its onItemLongClick method, together with the new
     * checked state.
     */
    private ItemLongClickListener checkListener;
    private ListingButtonBuilder actionHandler;
    private ButtonBarListener buttonListener;

    public SellItemViewHolder(View root) {
        super(root);

        // The row, the image and the own-count view all report to this holder, and onClick tells
        // them apart by comparing the view against itemView.
        root.setOnClickListener(this);
        root.setOnLongClickListener(this);

        image = root.findViewById(R.id.sell_item_image);
        image.setOnClickListener(this);
        image.setOnLongClickListener(this);

        ownCount = root.findViewById(R.id.sell_item_own_count);
        ownCount.setOnClickListener(this);
        ownCount.setOnLongClickListener(this);

        checkBox = root.findViewById(R.id.sell_item_checked);
        // Android fires this on user taps and also when setChecked really changes the state, so
        // programmatic checks reach checkListener too.
        checkBox.setOnCheckedChangeListener(this);

        destName = root.findViewById(R.id.sell_item_dest_name);
        upgradeFromLabel = root.findViewById(R.id.upgrade_from);
        upgradeFromName = root.findViewById(R.id.sell_item_upgrade_from);
        quantity = root.findViewById(R.id.sell_item_quantity);
        missing = root.findViewById(R.id.sell_item_missing);
        insurance = root.findViewById(R.id.sell_item_insurance);
        statusName = root.findViewById(R.id.status_name);
        status = root.findViewById(R.id.sell_item_status);
        priceDiff = root.findViewById(R.id.sell_item_price_diff);
        price = root.findViewById(R.id.sell_item_price);

        buttonBar = root.findViewById(R.id.sell_item_button_group_bar);
        buttonBar.setOnButtonClickListener(this);
    }

    /**
     * A null or empty set from the provider hides the label. Otherwise the label shows the set
     * size, so three missing ids give a label formatted with 3.
     */
    private void showMissingCount(SellItem item, IdSetProvider provider) {
        Set<Integer> missingIds = provider.getIds(item);
        if (missingIds == null || missingIds.isEmpty()) {
            missing.setVisibility(View.GONE);
            return;
        }

        Resources resources = this.itemView.getContext().getResources();
        missing.setText(resources.getString(R.string.missing_item, missingIds.size()));
        missing.setVisibility(View.VISIBLE);
    }

    /**
     * Views are set in both branches of each condition so a reused holder does not keep the
     * previous item's values. ownCount and the checkbox are not set here. Because this reads
     * selectionMode and actionHandler, setSelectionMode and setActionHandler must come first.
     */
    public void bind(SellItem item, ShipCollection shipCollection, IdSetProvider missingIds) {
        Context context = this.itemView.getContext();

        TradeItem destItem = item.getBaseItem();
        // destShip is null when the collection has no ship for the identifier, and the image URL
        // and production status below fall back for that case.
        Ship destShip = shipCollection.getShip(destItem.getShipIdentifier());
        destName.setText(destItem.getItemName());

        // Determine how to show the ship-to-ship upgrade source name and label
        if (StringUtil.isNullOrEmpty(destItem.getUpgradeFrom())) {
            // A null or empty upgrade source marks an original concept, and upgradeFromName still
            // receives that value as its text.
            upgradeFromLabel.setText(R.string.original_concept);
        } else {
            upgradeFromLabel.setText(R.string.upgraded_from);
        }
        upgradeFromName.setText(destItem.getUpgradeFrom());

        // Ships get the ship placeholder and their insurance months. Any other role is shown as a
        // CCU, which overrides the label with "from" and puts the CCU text where the insurance
        // would be.
        if (destItem.getType() == ShipRole.SHIP) {
            image.setPlaceholderIcon(R.drawable.icon_ship);

            if (StringUtil.isNullOrEmpty(destItem.getUpgradeFrom())) {
                upgradeFromLabel.setText(R.string.original_concept);
            } else {
                upgradeFromLabel.setText(R.string.upgraded_from);
            }

            // Show the number of months insurance
            insurance.setText(UiHelper.formatInsuranceMonths(context, destItem.getInsurance()));
        } else {
            image.setPlaceholderIcon(R.drawable.icon_upgrade);

            // Show "from" instead of "upgraded from" for CCU
            upgradeFromLabel.setText(R.string.from);

            // Show CCU in place of the insurance
            insurance.setText(R.string.ccu);
        }

        // Price difference
        Double otherPrice = shipCollection.getPrice(destItem);
        // Example: a sell price of 120 against a collection price of 100 gives a diff of 20, which
        // is passed to bindDiff along with 100. When the collection has no price, the field is
        // hidden.
        if (otherPrice != null) {
            double diff = item.getSellPrice() - otherPrice;
            UiHelper.bindDiff(priceDiff, diff, otherPrice);
        } else {
            priceDiff.setVisibility(View.GONE);
        }

        // Bind image and pledge count if available
        image.setImageUrl(destShip != null ? destShip.getImageUrl() : null);
        if (item.hasPledgeData()) {
            quantity.setText(String.valueOf(item.getPledgeCount()));
            // The count is highlighted only when a modified pledge count exists.
            quantity.setTextColor(UiHelper.highlightColor(context, item.getModifiedPledgeCount() != null));
            quantity.setVisibility(View.VISIBLE);
        } else {
            quantity.setVisibility(View.GONE);
        }

        price.setText(StringUtil.formatDollars(item.getSellPrice()));
        // Same highlight rule as the quantity, here driven by a modified sell price.
        price.setTextColor(UiHelper.highlightColor(context, item.getModifiedSellPrice() != null));
        price.setVisibility(View.VISIBLE);

        // Display how many component items are missing
        showMissingCount(item, missingIds);

        // Fill the status column
        if (item.isRemoved()) {
            // Order matters: a removal outranks pledge mode, which outranks the no-change
            // case. An item with both flags shows "removed".
            showStatus(R.string.seller_item_status_removed);
        } else if (item.isPledgeMode()) {
            showStatus(R.string.seller_item_status_added);
        } else if (!item.hasChanges()) {
            // With no removal, no pledge mode and no changes, both the status label and its value
            // are hidden. showStatus makes them visible again on a later bind that needs them.
            statusName.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
        } else {
            showStatus(R.string.seller_item_status_modified);
        }

        // Background color by production status
        Ship.ProductionStatus prodStatus = destShip != null
                ? destShip.getProdStatus()
                : Ship.ProductionStatus.PLANNED;
        // When no ship was found, the PLANNED status picks the background color.
        int statusColor = UiHelper.statusColor(context, prodStatus);
        this.itemView.setBackgroundColor(statusColor);

        // Rebuild the "action" button group
        this.buttonBar.removeAllViews();

        // Buttons are rebuilt only in selection mode with a handler set; otherwise the bar stays
        // empty after removeAllViews. The handler first collects the buttons for this item and
        // then builds them into the bar.
        if (selectionMode && actionHandler != null) {
            actionHandler.addButtons(item);
            actionHandler.build(buttonBar);
        }
    }

    public void setButtonListener(ButtonBarListener listener) {
        buttonListener = listener;
    }

    public void setCheckListener(ItemLongClickListener listener) {
        checkListener = listener;
    }

    public void setClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public void setSelectionListener(SellItemViewHolder.SellItemListener listener) {
        selectionListener = listener;
    }

    public void setActionHandler(ListingButtonBuilder handler) {
        actionHandler = handler;
    }

    /**
     * Shows the status label together with the given text; used for the removed, added and
     * modified states.
     */
    private void showStatus(int resId) {
        statusName.setVisibility(View.VISIBLE);
        status.setText(resId);
        status.setVisibility(View.VISIBLE);
    }

    @Override
    public void onButtonClick(ButtonBarLayout group, int id) {
        if (buttonListener != null) {
            // Adds the adapter position so the listener knows which row's bar was pressed.
            // RecyclerView reports NO_POSITION while the row has no current position.
            buttonListener.onButtonBarClick(group, getAdapterPosition(), id);
        }
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Only toggles the bar's visibility; bind must still run afterwards to fill it with
        // buttons.
        buttonBar.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (checkListener != null) {
            checkListener.onItemLongClick(button, getAdapterPosition(), isChecked);
        }
    }

    @Override
    public void onClick(View view) {
        // A root click toggles selectionMode without rebuilding the bar. The SellItemListener gets
        // the new state and the position and can set the mode and rebind.
        if (view == itemView) {
            // Click toggles selection mode
            selectionMode = !selectionMode;

            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectionMode, getAdapterPosition());
            }
        } else if (clickListener != null) {
            // Clicks on the image and the own-count view arrive here as short presses.
            clickListener.onItemClick(view, getAdapterPosition(), false);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (clickListener != null) {
            clickListener.onItemClick(view, getAdapterPosition(), true);
        }
        // Returning true consumes the long press, so Android does not also deliver a click for it.
        // This includes long presses on the root, which go to clickListener too.
        return true;
    }

    public interface SellItemListener {

        /**
         * Called after a row click with the toggled selection mode and the row's adapter position.
         */
        void onSelectionChanged(boolean isEnabled, int position);

    }

}
