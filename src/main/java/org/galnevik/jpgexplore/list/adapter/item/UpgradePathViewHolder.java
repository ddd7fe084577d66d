/*
 * Shows one upgrade path result as a summary row that can expand into a list of its steps, each
 * drawn by a SellItemHolder. Setters for algorithm, expansion, lock, selection, compact mode,
 * options and actions must run before bind, which reads them to choose the pricing display and
 * whether to build child rows. Small listener classes capture this holder plus a path, item or
 * child index, and forward presses from child rows and the button bar back to this holder's
 * listeners. Those listeners share selectedIndex, so a child expand changes which step opens
 * expanded on the next bind.
 */
package org.galnevik.jpgexplore.list.adapter.item;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.store.ShipCollection;
import app.model.Ship;
import app.model.ItemSource;
import app.model.TradeItem;
import app.search.ranking.Direction;
import app.search.ranking.Result;
import app.search.ranking.SearchOptions;
import app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.adapter.ItemClickListener;
import org.galnevik.jpgexplore.actions.ButtonGroupBuilder;
import org.galnevik.jpgexplore.actions.SearchButtonBar;
import org.galnevik.jpgexplore.list.adapter.ButtonBarListener;
import org.galnevik.jpgexplore.platform.UiHelper;
import org.galnevik.jpgexplore.ui.AsyncImageView;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;

public final class UpgradePathViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final String TAG = "h";

    // Non-repeating elements
    private final ButtonBarLayout buttonBar;
    /**
     * Holds the inflated child rows; it is emptied and refilled on every bind.
     */
    private final LinearLayout itemsContainer;

    // Repeating elements
    private final List<SellItemHolder> itemViews = new ArrayList<>();

    // Selection handling
    private ItemClickListener clickListener;
    /**
     * Package-visible so UpgradeItemClickListener can forward child clicks together with their
     * item.
     */
    org.galnevik.jpgexplore.list.adapter.ItemClickListener<TradeItem> itemClickListener;
    private ButtonBarListener<Object> buttonListener;
    /**
     * Package-visible for UpgradeSourceClickListener, which forwards child button presses with the
     * item. It is set through setButtonListener and is separate from buttonListener, which serves
     * the path bar.
     */
    ButtonBarListener<Object> itemButtonListener;

    // Summary views
    private final AsyncImageView destImage;
    private final TextView destName;
    private final TextView sourceName;
    private final TextView length;
    private final TextView available;
    private final TextView priceDiff;
    private final TextView price;

    // Data and traversal elements
    private SearchButtonBar actions;
    /**
     * Chooses between showOrdinal and showRemaining in bind and decides whether child prices may
     * be hidden; the default is ORDINAL.
     */
    private Direction algorithm = Direction.ORDINAL;
    private ButtonGroupBuilder options;
    private boolean expanded;
    /**
     * Package-visible so UpgradeSelectionListener can report child toggles.
     */
    UpgradeSourceListener listener;
    private boolean locked;
    private boolean selectable;
    private boolean compact;

    // Runtime state
    int selectedIndex = -1;

    public UpgradePathViewHolder(View root) {
        super(root);

        // A root click toggles expansion in onClick, while each summary view routes to
        // clickListener. The button bar and the item container get no click listener here.
        root.setOnClickListener(this);
        destImage = root.findViewById(R.id.upgrade_path_dest_image);
        destImage.setOnClickListener(this);
        destName = root.findViewById(R.id.upgrade_path_dest_name);
        destName.setOnClickListener(this);
        sourceName = root.findViewById(R.id.upgrade_path_source_name);
        sourceName.setOnClickListener(this);
        length = root.findViewById(R.id.upgrade_path_length);
        length.setOnClickListener(this);
        available = root.findViewById(R.id.upgrade_path_available);
        available.setOnClickListener(this);
        priceDiff = root.findViewById(R.id.upgrade_path_price_diff);
        priceDiff.setOnClickListener(this);
        price = root.findViewById(R.id.upgrade_path_price);
        price.setOnClickListener(this);

        buttonBar = root.findViewById(R.id.upgrade_path_button_group_bar);
        itemsContainer = root.findViewById(R.id.upgrade_path_items);
    }

    /**
     * With REMAINING, the search score is the cost. Otherwise it adds the sell prices of children
     * the search does not mark owned, so steps of 50, 30 and 20 with the 30 owned give 70. This
     * checks search.pathAlgorithm, not the holder's algorithm field.
     */
    private static double pathCost(Result path, SearchOptions search) {
        if (search.pathAlgorithm == Direction.REMAINING) {
            return path.getScore();
        } else {
            double sum = 0;

            for (TradeItem item : path.getChildren()) {
                if (!search.isOwned(item)) {
                    sum += item.getSellPrice();
                }
            }

            return sum;
        }
    }

    /**
     * An owned item uses the personal hangar color whatever its source. An unlisted source logs a
     * warning and gets the grey market color.
     */
    private static int sourceColor(Context context, ItemSource source, boolean isOwned) {
        Resources resources = context.getResources();

        if (isOwned) {
            return resources.getColor(R.color.upgrade_personal_hangar);
        } else {
            switch (source) {
                case HANGAR:
                    return resources.getColor(R.color.upgrade_other_hangar);
                case GREY_MARKET:
                    return resources.getColor(R.color.upgrade_grey_market);
                case OFFICIAL_MARKET:
                    return resources.getColor(R.color.upgrade_official_market);
                default:
                    Log.w(TAG, "Unhandled upgrade source: " + source);
                    return resources.getColor(R.color.upgrade_grey_market);
            }
        }
    }

    /**
     * Call this only with itemViews already cleared, because the 1-based step number comes from
     * its size: the third child gets 3. Inflating with attachToRoot false takes layout params from
     * the container, and the view is added explicitly at the end.
     */
    private void addItemView(TradeItem item, int index, SearchOptions search, ShipCollection ships) {
        LayoutInflater inflater = LayoutInflater.from(this.itemView.getContext());
        View view = inflater.inflate(R.layout.upgrade_item_info, this.itemsContainer, false);
        SellItemHolder holder = new SellItemHolder(view);

        TextView number = view.findViewById(R.id.path_number);
        number.setText(String.valueOf(this.itemViews.size() + 1));

        int sourceColor = sourceColor(this.itemView.getContext(), item.getSource(), search.isOwned(item));
        number.setBackgroundColor(sourceColor);

        // The price is hidden only on an unlocked row in REMAINING mode, for items the search does
        // not allow selecting. A locked row shows every price.
        holder.setHidePrice(!locked && algorithm == Direction.REMAINING && !search.isSelectable(item));

        holder.setHideQuantity(selectable);
        holder.setButtonBarCallback(this.options);
        // Only the child whose index matches selectedIndex opens expanded; -1 expands none.
        holder.setExpanded(index == this.selectedIndex);

        holder.bind(item, ships);
        // The callback captures this child's index in the path, so expanding it updates
        // selectedIndex on this holder.
        holder.setExpandCallback(new UpgradeSelectionListener(this, index));

        // Forward item button presses to this holder's item button listener
        holder.setBarItemListener(new UpgradeSourceClickListener(this, item));

        // Forward item view clicks together with the clicked item
        holder.setItemClickListener(new UpgradeItemClickListener(this, item));
        // The path screens also act on the names and the seller of an item row (ship info, seller).
        view.findViewById(R.id.sell_item_dest_name).setOnClickListener(holder);
        view.findViewById(R.id.sell_item_upgrade_from).setOnClickListener(holder);
        view.findViewById(R.id.sell_item_seller_name).setOnClickListener(holder);

        this.itemViews.add(holder);
        this.itemsContainer.addView(view);
    }

    /**
     * Does nothing without actions. Otherwise it fills the bar for this path and replaces the bar
     * listener with one that captures the path, so presses report the path currently bound to this
     * reused holder.
     */
    private void bindButtons(Result path) {
        if (this.actions != null) {
            this.actions.bind(this.itemView.getContext(), path);
            this.actions.build(this.buttonBar);

            // Forward path button presses to this holder's button listener
            this.buttonBar.setOnButtonClickListener(new UpgradeButtonListener(this, path));
        }
    }

    private void updatePriceDiff(Result path, ShipCollection ships) {
        double diff = path.getCost();
        // Compares the path cost with the collection's price difference between the item's source
        // ship and the path source's ship. A cost of 150 and a difference of 120 give bindDiff 30
        // and 120. A null difference hides the field.
        Double other = ships.priceDifference(path.getItem().getSourceShipId(), path.getSource().getShipId());

        if (other != null) {
            UiHelper.bindDiff(this.priceDiff, diff - other, other);
        } else {
            this.priceDiff.setVisibility(View.GONE);
        }
    }

    /**
     * Package-visible entry point for UpgradeButtonListener; the press is dropped when no bar
     * listener is set.
     */
    void dispatchButtonClick(ButtonBarLayout group, Result path, int id) {
        if (this.buttonListener != null) {
            this.buttonListener.onButtonClick(group, path, id);
        }
    }

    /**
     * Pairs with no known price are skipped, so an unknown step counts as zero toward the sum.
     */
    private static double sumPriceDiff(Result path, SearchOptions search, ShipCollection allCollection) {
        double sum = 0;

        // Sum up the known prices of all path items that are not owned
        for (TradeItem item : path.getChildren()) {
            if (!search.isOwned(item)) {
                Double price = allCollection.priceDifference(item.getSourceShipId(), item.getShipId());
                if (price != null) {
                    sum += price;
                }
            }
        }
        return sum;
    }

    /**
     * Counts the children that the search marks owned; showRemaining shows this count against the
     * path depth.
     */
    private static int countSelected(Result parent, SearchOptions search) {
        int sum = 0;

        for (TradeItem item : parent.getChildren()) {
            if (search.isOwned(item)) {
                sum++;
            }
        }
        return sum;
    }

    private void showOrdinal(Result path, ShipCollection ships) {
        // Ordinal mode never shows the owned count and prices the path at its own cost.
        this.available.setVisibility(View.GONE);
        this.price.setText(StringUtil.formatDollars(path.getCost()));
        updatePriceDiff(path, ships);
    }

    private void showRemaining(Result path, SearchOptions search, ShipCollection ships) {
        // Example for the non-compact case: a path cost of 70 against summed differences of 60
        // passes 10 and 60 to bindDiff.
        double price = pathCost(path, search);
        this.price.setText(StringUtil.formatDollars(price));

        // In compact mode compare against the path's ship price instead
        if (this.compact) {
            updatePriceDiff(path, ships);
        } else {
            double diff = sumPriceDiff(path, search, ships);
            UiHelper.bindDiff(this.priceDiff, price - diff, diff);
        }

        // Show how many items of the path are owned
        if (this.selectable) {
            int sum = countSelected(path, search);

            if (sum > 0) {
                // Two owned children on a path of depth 4 show "2/4"; with no owned children the
                // field is hidden.
                String quantity = String.format(Locale.getDefault(), "%d/%d", sum, path.getDepth());
                this.available.setText(quantity);
                this.available.setVisibility(View.VISIBLE);
            } else {
                this.available.setVisibility(View.GONE);
            }
        } else {
            this.available.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the row on each call, because RecyclerView reuses the holder. Child rows and path
     * buttons are built only when expanded, so setExpanded and the other setters must come first.
     */
    public void bind(Result path, SearchOptions search, ShipCollection ships) {
        TradeItem item = path.getItem();
        TradeItem source = path.getSource();

        // The path source's ship supplies the image and the production color. A missing ship
        // leaves the image URL null and the color at PLANNED.
        Ship toShip = ships.getShip(source.getShipId());
        this.destImage.setPlaceholderIcon(R.drawable.icon_upgrade);
        this.destImage.setImageUrl(toShip != null ? toShip.getImageUrl() : null);
        this.destName.setText(source.getName());
        this.sourceName.setText(item.getUpgradeFrom());
        this.length.setText(String.valueOf(path.getDepth()));

        switch (algorithm) {
            case ORDINAL:
                showOrdinal(path, ships);
                break;
            case REMAINING:
                showRemaining(path, search, ships);
                break;
            default:
                // Any other direction leaves price, difference and availability as the previous
                // bind set them.
                Log.w(TAG, "Unknown search pathAlgorithm: " + algorithm);
                break;
        }

        // Background color by production status
        Ship.ProductionStatus prodStatus = toShip != null
                ? toShip.getProdStatus()
                : Ship.ProductionStatus.PLANNED;
        int statusColor = UiHelper.statusColor(this.itemView.getContext(), prodStatus);
        this.itemView.setBackgroundColor(statusColor);

        // Add/remove exchange path view elements
        this.itemViews.clear();
        // Both are cleared together so itemViews stays in step with the container's children and
        // step numbers restart at 1.
        this.itemsContainer.removeAllViews();

        if (this.expanded) {
            bindButtons(path);

            // itemIndex is the child's position in path.getChildren(); it is compared with
            // selectedIndex and captured by the selection listener.
            int itemIndex = 0;
            for (TradeItem exchange : path.getChildren()) {
                addItemView(exchange, itemIndex, search, ships);
                itemIndex++;
            }
        }
    }

    public void setAlgorithm(Direction algorithm) {
        this.algorithm = algorithm;
    }

    public void setClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public void setListener(UpgradeSourceListener listener) {
        this.listener = listener;
    }

    public void setBarButtonListener(ButtonBarListener<Object> listener) {
        this.buttonListener = listener;
    }

    public void setItemClickListener(org.galnevik.jpgexplore.list.adapter.ItemClickListener<TradeItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOptions(ButtonGroupBuilder options) {
        this.options = options;
    }

    public void setActions(SearchButtonBar actions) {
        this.actions = actions;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Only sets the flag and the visibility; bind must run again to build or drop the child
        // rows and buttons.
        this.buttonBar.setVisibility(expanded ? View.VISIBLE : View.GONE);
        this.itemsContainer.setVisibility(!expanded ? View.GONE : View.VISIBLE);
    }

    public void setButtonListener(ButtonBarListener<Object> listener) {
        this.itemButtonListener = listener;
    }

    // Selection

    public void setLocked(boolean locked) {
        // A locked row always shows child prices, as checked in addItemView.
        this.locked = locked;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Also hides child quantities and, in REMAINING mode, turns on the owned count.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * In REMAINING mode, compact compares against the ship price difference instead of the summed
     * step differences.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    // Implement View.OnClickListener

    @Override
    public void onClick(View view) {
        // A root tap flips expanded without rebuilding the children. The UpgradeSourceListener
        // gets the new state and the adapter position and can rebind.
        if (view == this.itemView) {
            this.expanded = !this.expanded;

            if (this.listener != null) {
                this.listener.onExpandToggled(this.expanded, getAdapterPosition());
            }
        } else if (this.clickListener != null) {
            // Taps on the summary views go to clickListener as short presses.
            this.clickListener.onItemClick(view, getAdapterPosition(), false);
        }
    }

    // Inner classes

    public interface UpgradeSourceListener {

        /**
         * Reports a root tap with the toggled expansion state.
         */
        void onExpandToggled(boolean expanded, int position);

        /**
         * Reports a child expand or collapse with the path row's position and the child's index in
         * the path.
         */
        void onItemToggled(boolean checked, int position, int itemPosition);

    }

}
