/*
 * Syncs a SelectedInfoPanel with one of three list adapters: the selected count, a formatted
 * dollar total where the adapter has one, the process button and a three-state select-all box. The
 * ship and hangar variants show the panel only in check mode and update its contents only then.
 * The checkable-item variant always updates it.
 */
package org.galnevik.jpgexplore.navigation;

import app.util.StringUtil;

import org.galnevik.jpgexplore.adapter.ShipListAdapter;
import org.galnevik.jpgexplore.list.adapter.CheckableItemAdapter;
import org.galnevik.jpgexplore.list.adapter.HangarListAdapter;
import org.galnevik.jpgexplore.ui.SelectedInfoPanel;

public abstract class SelectionPanelUpdater {

    private static void updateSelectAll(SelectedInfoPanel panel, ShipListAdapter adapter) {
        if (adapter.isCheckMode()) {
            int count = adapter.getCheckedCount();
            // Select-all is usable only when the list has at least one item.
            panel.setSelectAllEnabled(adapter.getItemCount() > 0);
            updateSelectAllState(panel, count, adapter.getItemCount());
        }
    }

    private static void updateSelectAll(SelectedInfoPanel panel, HangarListAdapter adapter) {
        if (adapter.isCheckMode()) {
            int count = adapter.getCheckedCount();
            panel.setSelectAllEnabled(adapter.getItemCount() > 0);
            updateSelectAllState(panel, count, adapter.getItemCount());
        }
    }

    private static void updateSelectAll(SelectedInfoPanel panel, CheckableItemAdapter adapter) {
        int count = adapter.getCheckedCount();
        panel.setSelectAllEnabled(adapter.getItemCount() > 0);
        updateSelectAllState(panel, count, adapter.getItemCount());
    }

    // 0 = nothing checked, 1 = everything checked, 2 = partly checked
    private static void updateSelectAllState(SelectedInfoPanel panel, int count, int optCount) {
        // Example: 3 of 5 checked gives 2, 5 of 5 gives 1, and 0 checked gives 0, even when the
        // list is empty.
        panel.setSelectAllCheckState(count > 0 ? count == optCount ? 1 : 2 : 0);
    }

    public static void updatePanel(SelectedInfoPanel panel, ShipListAdapter adapter) {
        panel.setVisible(adapter.isCheckMode());
        if (adapter.isCheckMode()) {
            int checked = adapter.getCheckedIds().size();
            panel.setSelectedCount(checked, adapter.getShipCount());
            panel.setSelectedTotal(StringUtil.formatDollars(adapter.getCheckedPrice()));
            // Processing needs at least one checked ship; the hangar variant below applies the
            // same rule to checked names.
            panel.setProcessButtonEnabled(checked > 0);
            updateSelectAll(panel, adapter);
        }
    }

    public static void updatePanel(SelectedInfoPanel panel, HangarListAdapter adapter) {
        panel.setVisible(adapter.isCheckMode());
        if (adapter.isCheckMode()) {
            int checked = adapter.getCheckedNames().size();
            panel.setSelectedCount(checked, adapter.getHangarCount());
            panel.setProcessButtonEnabled(checked > 0);
            updateSelectAll(panel, adapter);
        }
    }

    public static void updatePanel(SelectedInfoPanel panel, CheckableItemAdapter adapter) {
        // Counts against getAllItemCount, while the select-all state compares with getItemCount,
        // and the process button stays enabled even with nothing checked.
        panel.setSelectedCount(adapter.getCheckedItemIds().size(), adapter.getAllItemCount());
        panel.setSelectedTotal(StringUtil.formatDollars(adapter.getCheckedTotal()));
        panel.setProcessButtonEnabled(true);
        updateSelectAll(panel, adapter);
    }
}
