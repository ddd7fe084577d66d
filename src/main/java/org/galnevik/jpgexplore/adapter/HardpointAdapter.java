/*
 * Flattens a hardpoint loadout into a RecyclerView list of group headers, each followed by one row
 * per component type that has hardpoints, and tracks which hardpoint in each row is selected.
 * setLoadout rebuilds the rows in the order of the configured groups. selectNext, clearSelection
 * and toggleHardpoint change a row's selectedIndex and refresh only that row; its holder then
 * shows the details of the selected hardpoint and highlights its spec box. saveState and
 * restoreState keep the selections by list position in a Bundle, so setLoadout must rebuild the
 * same rows before restoreState is called. The adapter registers itself as the click and spec-box
 * listener of every hardpoint holder and passes those events on to the listeners set from outside.
 */
package org.galnevik.jpgexplore.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ComponentType;
import app.model.Hardpoints;
import app.model.Loadout2;
import app.model.ShipComponent;
import app.util.CollectionUtils;
import app.util.CompareUtil;

import java.util.ArrayList;
import java.util.List;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.ui.HardpointDetailsLayout;
import org.galnevik.jpgexplore.ui.HardpointsGroupLayout;
import org.galnevik.jpgexplore.ui.SpecBoxView;

public final class HardpointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SpecBoxListener,
        ItemClickListener {
    /**
     * Headers and hardpoint rows are interleaved in display order, so an index in this list is the
     * adapter position.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * Gives the group order and, inside each group, the component type order; the list is kept as
     * passed in.
     */
    private final List<Loadout2> groups;

    private final Resources resources;
    private final LayoutInflater inflater;

    /**
     * Both listeners may stay null, in which case the forwarded events are dropped.
     */
    private SpecBoxListener specBoxListener;
    private ItemClickListener itemClickListener;

    public HardpointAdapter(@NonNull Context context, @NonNull List<Loadout2> groups) {
        this.resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    /**
     * Writes one entry per row, with -1 for headers, so the indices stay aligned with positions;
     * for example [header, row selected at 2, row with no selection] is saved as [-1, 2, -1].
     */
    public void saveState(Bundle outState) {
        ArrayList<Integer> indices = new ArrayList<>(items.size());
        for (Item item : items) {
            indices.add(item instanceof HardpointItem ? ((HardpointItem) item).selectedIndex : -1);
        }

        outState.putIntegerArrayList("hardpointSelectedIndex", indices);
    }

    /**
     * A null loadout leaves the list empty. The icon and title of a row are read at
     * componentType.ordinal() in the typed arrays, so the array order must follow the enum order;
     * a missing entry yields resource id 0.
     */
    public void setLoadout(Hardpoints loadout) {
        items.clear();

        if (loadout != null) {
            TypedArray classNames = resources.obtainTypedArray(R.array.component_class_name_array);
            TypedArray typeIcons = resources.obtainTypedArray(R.array.component_type_drawable_array);
            TypedArray typeNames = resources.obtainTypedArray(R.array.component_type_name_array);

            try {
                for (Loadout2 group : groups) {
                    // Rows are collected first so that a group whose component types all lack
                    // hardpoints gets no header either.
                    List<HardpointItem> temp = new ArrayList<>();
                    for (ComponentType componentType : group.getEntries()) {
                        List<ShipComponent> componentInfos = loadout.getHardpointsFor(componentType);

                        if (!CollectionUtils.isEmpty(componentInfos)) {
                            temp.add(new HardpointItem(
                                    loadDrawable(typeIcons.getResourceId(componentType.ordinal(), 0)),
                                    typeNames.getResourceId(componentType.ordinal(), 0),
                                    componentInfos
                            ));
                        }
                    }

                    if (!temp.isEmpty()) {
                        // The header title is indexed by the ordinal of the group's source, not by
                        // the component type.
                        items.add(new HeaderItem(classNames.getResourceId(group.getSource().ordinal(), 0)));
                        items.addAll(temp);
                    }
                }
            } finally {
                // TypedArrays must be recycled after use, and the finally block does this even if
                // reading an entry fails.
                classNames.recycle();
                typeIcons.recycle();
                typeNames.recycle();
            }
        }

        // Every position may have changed, so the whole list is refreshed; the new rows all start
        // with no selection.
        notifyDataSetChanged();
    }

    /**
     * Indices are applied by position: positions that hold headers or lie beyond the list are
     * skipped, and setSelection turns invalid indices into -1.
     */
    public void restoreState(Bundle ongoingState) {
        ArrayList<Integer> indices = ongoingState.getIntegerArrayList("hardpointSelectedIndex");

        if (indices != null) {
            for (int i = 0; i < indices.size(); i++) {
                setSelection(i, indices.get(i));
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Cycles the selection -1, 0, 1 … size-1 and then back to -1; for example, with 3 hardpoints,
     * 2 becomes 3, which is at least 3, so it resets to -1. Headers, positions out of range and
     * rows with no hardpoints are left unchanged.
     */
    public void selectNext(int position) {
        final HardpointItem item = getHardpointItem(position);

        if (item != null && !CollectionUtils.isEmpty(item.hardpoints)) {
            item.selectedIndex++;
            if (item.selectedIndex >= item.hardpoints.size()) {
                item.selectedIndex = -1;
            }

            notifyItemChanged(position);
        }
    }

    /**
     * The row is refreshed only when a selection was actually cleared.
     */
    public void clearSelection(int position) {
        final HardpointItem item = getHardpointItem(position);

        if (item != null && item.selectedIndex != -1) {
            item.selectedIndex = -1;

            notifyItemChanged(position);
        }
    }

    /**
     * Selecting the hardpoint that is already selected deselects it. A null hardpoint, or one that
     * is not in the row, gives index -1, so the row ends up with no selection.
     */
    public void toggleHardpoint(int position, ShipComponent hardpoint) {
        final HardpointItem item = getHardpointItem(position);
        if (item != null) {
            final int index = hardpoint != null ? item.indexOf(hardpoint) : -1;

            if (CompareUtil.equalsNullSafe(item.selectedIndex, index)) {
                item.selectedIndex = -1;
            } else {
                item.selectedIndex = index;
            }

            notifyItemChanged(position);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSpecBoxListener(SpecBoxListener specBoxListener) {
        this.specBoxListener = specBoxListener;
    }

    /**
     * Clamps the restored value to the row's current hardpoints; for example, 5 with 3 hardpoints
     * becomes -1.
     */
    private void setSelection(int index, int selectedIndex) {
        final HardpointItem item = getHardpointItem(index);
        if (item != null) {
            item.selectedIndex = selectedIndex >= 0 && selectedIndex < CollectionUtils.size(item.hardpoints) ? selectedIndex : -1;
        }
    }

    /**
     * A resource id of 0 means the typed array had no entry, and the row then gets a null icon.
     */
    private Drawable loadDrawable(int resourceId) {
        if (resourceId != 0) {
            return androidx.appcompat.content.res.AppCompatResources.getDrawable(inflater.getContext(), resourceId);
        } else {
            return null;
        }
    }

    /**
     * Returns null for positions out of range and for header positions, so callers may pass any
     * position.
     */
    private HardpointItem getHardpointItem(int position) {
        if (position >= 0 && position < items.size()) {
            final Item item = items.get(position);
            if (item instanceof HardpointItem) {
                return (HardpointItem) item;
            }
        }

        return null;
    }

    /**
     * The which argument is the row's adapter position, as supplied by HardpointViewHolder.
     */
    @Override
    public void onSpecBoxClick(SpecBoxView view, int which, ShipComponent componentInfo,
                               boolean longClick) {
        if (specBoxListener != null) {
            specBoxListener.onSpecBoxClick(view, which, componentInfo, longClick);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type stored in each item also serves as the RecyclerView view type.
        return items.get(position).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case Item.HEADER: {
                View view = inflater.inflate(R.layout.hardpoint_class_layout, parent, false);

                return new HeaderViewHolder(view);
            }

            case Item.HARDPOINT: {
                View view = inflater.inflate(R.layout.hardpoints_info_layout, parent, false);

                return new HardpointViewHolder(view);
            }
        }

        // Only the two types produced by Item reach the switch; any other value throws.
        throw new RuntimeException("Not supported item view type: " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Item item = items.get(position);

        switch (item.type) {
            case Item.HEADER: {
                ((HeaderViewHolder) holder).bind((HeaderItem) item);
            } break;

            case Item.HARDPOINT: {
                HardpointViewHolder hardpointViewHolder = (HardpointViewHolder) holder;

                hardpointViewHolder.bind((HardpointItem) item);
                // The adapter sets itself as the listener on every bind, so each holder reports to
                // it, and it in turn forwards to the outside listeners.
                hardpointViewHolder.setItemClickListener(this);
                hardpointViewHolder.setSpecBoxListener(this);
            } break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemClick(View view, int position, boolean longClick) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position, longClick);
        }
    }

    /**
     * Base of the list rows. HEADER and HARDPOINT are the only view types the adapter handles.
     */
    private static class Item {
        // View types
        static final int HEADER = 0;
        static final int HARDPOINT = 1;

        final int type;

        Item(int type) {
            this.type = type;
        }
    }

    private static final class HeaderItem extends Item {
        /**
         * A value of 0 means no string resource, and binding then leaves the title text as it is.
         */
        final int titleRes;

        HeaderItem(int titleRes) {
            super(HEADER);
            this.titleRes = titleRes;
        }
    }

    private static final class HardpointItem extends Item {
        final Drawable icon;
        final int titleRes;
        final List<ShipComponent> hardpoints;

        /**
         * -1 means nothing is selected; otherwise the value is an index into hardpoints.
         */
        int selectedIndex = -1;

        HardpointItem(Drawable icon, int titleRes, List<ShipComponent> hardpoints) {
            super(HARDPOINT);
            this.icon = icon;
            this.titleRes = titleRes;
            this.hardpoints = hardpoints;
        }

        /**
         * Relies on List.indexOf, so a match is found by equals, not by identity.
         */
        int indexOf(ShipComponent hardpoint) {
            return hardpoints != null ? hardpoints.indexOf(hardpoint) : -1;
        }

        /**
         * Returns null instead of throwing when the list is null or the index is outside it.
         */
        ShipComponent getHardpoint(int index) {
            return hardpoints != null && index >= 0 && index < hardpoints.size() ? hardpoints.get(index) : null;
        }
    }

    /**
     * Clicks on the icon and the title go to the item listener, and clicks on a spec box in the
     * group go to the spec-box listener; both report the holder's current adapter position.
     */
    public static final class HardpointViewHolder extends RecyclerView.ViewHolder implements
            HardpointsGroupLayout.OnHardpointClickListener, View.OnClickListener, View.OnLongClickListener {
        private final ImageView icon;
        private final TextView title;
        private final HardpointsGroupLayout hardpointsGroup;
        private final HardpointDetailsLayout hardpointDetails;

        private SpecBoxListener specBoxListener;
        private ItemClickListener itemClickListener;

        HardpointViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.icon);
            this.title = itemView.findViewById(R.id.title);
            this.hardpointsGroup = itemView.findViewById(R.id.hardpoints);
            this.hardpointDetails = itemView.findViewById(R.id.hardpoint_details);

            icon.setOnClickListener(this);
            icon.setOnLongClickListener(this);
            title.setOnClickListener(this);
            title.setOnLongClickListener(this);

            hardpointsGroup.setOnHardpointClickListener(this);
        }

        /**
         * The group is filled before the selected box is looked up. The details panel and the
         * highlight are applied only when selectedIndex resolves to a hardpoint.
         */
        void bind(HardpointItem item) {
            icon.setImageDrawable(item.icon);
            if (item.titleRes != 0) {
                title.setText(item.titleRes);
            }

            hardpointsGroup.setHardpoints(item.hardpoints);

            if (item.selectedIndex >= 0) {
                final ShipComponent hardpoint = item.getHardpoint(item.selectedIndex);
                if (hardpoint != null) {
                    hardpointDetails.setHardpointInfo(hardpoint);

                    final View selectedHardpoint = hardpointsGroup.getSpecBoxAt(item.selectedIndex);
                    if (selectedHardpoint != null) {
                        selectedHardpoint.setBackgroundColor(itemView.getResources().getColor(R.color.hp_select_background_color));
                    }

                    // Returning here skips the line that clears the details panel.
                    return;
                }
            }

            // Reached when nothing is selected or the stored index no longer points at a
            // hardpoint.
            hardpointDetails.setHardpointInfo(null);
        }

        void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        void setSpecBoxListener(SpecBoxListener specBoxListener) {
            this.specBoxListener = specBoxListener;
        }

        @Override
        public void onHardpointClick(SpecBoxView view, ShipComponent hardpoint,
                                     boolean longPress) {
            if (specBoxListener != null) {
                // The spec-box callback's which argument carries the row position.
                specBoxListener.onSpecBoxClick(view, getAdapterPosition(), hardpoint,
                        longPress);
            }
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition(), false);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition(), true);
            }

            // Returning true consumes the long press, so no ordinary click is also delivered for
            // it.
            return true;
        }
    }

    /**
     * Shows the class title of a group; it has no click handling.
     */
    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        HeaderViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
        }

        void bind(HeaderItem item) {
            if (item.titleRes != 0) {
                title.setText(item.titleRes);
            }
        }
    }
}
