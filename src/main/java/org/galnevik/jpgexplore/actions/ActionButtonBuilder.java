/*
 * Builds the button groups for one trade item, adding an action group ahead of the inherited show,
 * filter and sort groups. Each group copies the filter, item and header flag when addButtons
 * builds it, so addButtons must run again after any of them changes. The action group and the
 * filter group both take the inherited ButtonFilter from getFilter to decide which button ids are
 * shown.
 */
package org.galnevik.jpgexplore.actions;

import android.content.Context;
import android.content.res.Resources;

import app.cache.store.ShipCollection;
import app.model.TradeItem;
import app.util.CollectionUtils;

import org.galnevik.jpgexplore.R;

public final class ActionButtonBuilder extends ButtonGroupBuilder {
  /**
   * Nothing in this class sets it to false, so every call to addButtons adds the action group.
   */
  private boolean actionEnabled = true;
  
  public ActionButtonBuilder(final ShipCollection catalog) {
    super(catalog);
  }
  
  @Override
  public void addButtons(final TradeItem item) {
    clearFactories();
    
    if (this.actionEnabled) {
      addFactory(new ItemActionGroup(getFilter(), item, isGroupHeaders()));
    }      
    
    addFactory(new ShowGroupButtons(item, this.isGroupHeaders()));
    
    if (this.isFilterEnabled()) {
      addFactory(new FilterGroupButtons(this.catalog, getFilter(), item, this.isGroupHeaders()));
    }
    
    if (this.isSortEnabled()) {
      addFactory(new SortGroupButtons(this.isGroupHeaders()));
    }
  }  
  
  /**
   * Show actions for selected item.
   */
  public static class ItemActionGroup extends GroupHeaderButton {
    private final TradeItem item;
    private final ButtonFilter<TradeItem> filter;
    
    ItemActionGroup(final ButtonFilter<TradeItem> itemFilter, final TradeItem selected, final boolean header) {
      // Passing 0 when headers are off leaves the group without a name, as GroupHeaderButton skips
      // resource 0.
      super(header ? R.string.group_action : 0);
      this.filter = itemFilter;
      this.item = selected;
    }
    
    @Override 
    public void onPrepare(final Context context) {
      // Buttons 50 and 51 get labels only when the item carries ids; otherwise this group sets no
      // buttons.
      if (!CollectionUtils.isEmpty(this.item.getIds())) {
        final Resources res = context.getResources();
        
        setButtonFormattedTextRes(50, res, R.string.button_action_sell, R.string.button_available);
        setButtonFormattedTextRes(51, res, R.string.button_action_sell, R.string.button_some);
      }
    }

    @Override
    public boolean isButtonVisible(final int id) {
      // A null filter shows every id; otherwise the filter decides for this item and id.
      return this.filter == null || this.filter.accept(this.item, id);
    }    
  }
}
