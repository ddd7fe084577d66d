/*
 * Builds the menu for a sell listing, reusing the trade item groups from ButtonGroupBuilder around
 * the listing's base item. addButtons takes a SellItem, so it overloads rather than overrides the
 * inherited method, and adds an action group, the show group, a listing filter group and the sort
 * group. Visibility in the listing groups is decided by the SellItem filter from setListingFilter,
 * not by the inherited TradeItem filter.
 */
package org.galnevik.jpgexplore.actions;

import android.content.Context;

import app.cache.store.ShipCollection;
import app.model.SellItem;

import org.galnevik.jpgexplore.R;

/**
 * Collection of menu items for listing card.
 */
public final class ListingButtonBuilder extends ButtonGroupBuilder {
  private ButtonFilter<SellItem> listingFilter;
  /**
   * Nothing in this class sets it to false, so every call to addButtons adds the action group.
   */
  private boolean actionEnabled = true;
  
  public ListingButtonBuilder(final ShipCollection catalog) {
    super(catalog);
  }
  
  /**
   * Creates list of menu options.
   * 
   * @param item target item
   */  
  public void addButtons(final SellItem item) {
    clearFactories();
    
    if (isActionEnabled()) {
      addFactory(new ListingActionGroup(this.listingFilter, item, isGroupHeaders()));
    }
    
    addFactory(new ShowGroupButtons(item.getBaseItem(), isGroupHeaders())); 
    
    if (isFilterEnabled()) {
      addFactory(new ListingFilterGroup(this.catalog, this.listingFilter, item, isGroupHeaders()));
    }    
    
    if (isSortEnabled()) {
      addFactory(new SortGroupButtons(isGroupHeaders()));
    }
  }
  
  /**
   * Sets filter for menu items.
   * 
   * @param itemFilter filter to be used
   */
  public void setListingFilter(final ButtonFilter<SellItem> itemFilter) {
    this.listingFilter = itemFilter;    
  }
  
  public final boolean isActionEnabled() {
    return this.actionEnabled;
  }  
  
  /**
   * Actions on selected listing.
   */
  private static final class ListingActionGroup extends GroupHeaderButton {
    private final SellItem item;
    private final ButtonFilter<SellItem> filter;
    
    ListingActionGroup(final ButtonFilter<SellItem> itemFilter, final SellItem selected, final boolean header) {
      super(header ? R.string.group_action : 0);
      this.filter = itemFilter;
      this.item = selected;
    }
    
    @Override 
    public void onPrepare(final Context context) {
      setButtonTextRes(50, R.string.button_change);
      setButtonTextRes(51, R.string.button_shift_price);
    }

    @Override
    public boolean isButtonVisible(final int id) {
      return this.filter == null || this.filter.accept(this.item, id);
    }
  }   
  
  private static final class ListingFilterGroup extends FilterGroupButtons {
    private final ButtonFilter<SellItem> filter;
    private final SellItem item;

    ListingFilterGroup(final ShipCollection catalog, final ButtonFilter<SellItem> filter, final SellItem item, final boolean groupHeader) {
      // The parent gets a null filter so that visibility comes only from the override below, which
      // passes the SellItem rather than its base item.
      super(catalog, null, item.getBaseItem(), groupHeader);
      this.filter = filter;
      this.item = item;
    }
    
    @Override
    public void onPrepare(final Context context) {
      super.onPrepare(context);
      // Runs after super.onPrepare has set owner button 26, so listings drop the owner filter and
      // get button 60 instead.
      removeButton(26);
      setButtonTextRes(60, R.string.button_no_sync);
    }
    
    @Override
    public boolean isButtonVisible(final int id) {
      return this.filter == null || this.filter.accept(this.item, id);
    }        
  }  

}
