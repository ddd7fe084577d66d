/*
 * Assembles the menu for one trade item as button groups added to the inherited ButtonBuilder: a
 * show group, then a filter group and a sort group when their flags allow. Each group is a
 * GroupHeaderButton whose onPrepare labels fixed button ids, and the filter and sort ids are the
 * ones ButtonClickHandler.handleItemClick acts on. The setters only change fields that addButtons
 * reads, and each group copies the filter, item and header flag when built, so addButtons must run
 * again for new settings to apply. Subclasses reuse the nested groups and the flags to build their
 * own menus.
 */
package org.galnevik.jpgexplore.actions;

import android.content.Context;
import android.content.res.Resources;

import app.cache.store.ShipCollection;
import app.model.ItemSource;
import app.model.Ship;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.CollectionUtils;
import app.util.StringUtil;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.platform.UiHelper;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;
import org.galnevik.jpgexplore.ui.ButtonGroupView;

/**
 * Collection of menu items for single item.
 */
public class ButtonGroupBuilder extends ButtonBarLayout.ButtonBuilder {
  
  /**
   * Used as parent for menu groups.
   */
  static class GroupHeaderButton extends ButtonGroupView.ButtonGroupBuilder {
    /**
     * Every group uses the round button layout; a resource of 0 means no group name, which is what
     * callers pass when headers are turned off.
     */
    GroupHeaderButton(final int res) {
      setButtonLayout(R.layout.round_button);
      
      if (res != 0) {
        setGroupNameResource(res);
      }  
    }
  }
  
  /**
   * Collection of menu items to make sort order.
   */
  public static class SortGroupButtons extends GroupHeaderButton {
    SortGroupButtons(final boolean groupHeader) {
      super(groupHeader ? R.string.group_sort_by : 0);      
    }
    
    @Override
    public void onPrepare(final Context context) {
      // Ids 40 to 44 become sort modes 1 to 5 in ButtonClickHandler.
      setButtonTextRes(40, R.string.button_sort_price);
      setButtonTextRes(41, R.string.button_sort_name);
      setButtonTextRes(42, R.string.button_sort_quantity);
      setButtonTextRes(43, R.string.button_sort_insurance);
      setButtonTextRes(44, R.string.button_sort_profit);
    }
  }

  /**
   * Collection of menu items to restrict list of items.
   */
  public static class FilterGroupButtons extends GroupHeaderButton {
    private final ButtonFilter<TradeItem> filter;
    private final ShipCollection catalog;
    private final TradeItem item;

    FilterGroupButtons(final ShipCollection catalog, final ButtonFilter<TradeItem> filter, final TradeItem item, final boolean groupHeader) {
      super(groupHeader ? R.string.group_filter_by : 0);

      this.filter = filter;
      this.catalog = catalog;
      this.item = item;
    }

    @Override
    public void onPrepare(final Context context) {
      setButtonTextRes(20, R.string.button_similar);
      setButtonText(21, this.item.getItemName());
      // The upgrade button needs both a source ship id and a name to show for it; its click
      // filters the id list by the source ship id.
      if (this.item.getSourceShipId() != -1 && this.item.getUpgradeFrom() != null) {
        setButtonText(22, this.item.getUpgradeFrom());
      }

      // Only SHIP items get the insurance button, whose click copies the item's insurance into the
      // list parameters.
      if (this.item.getType() == ShipRole.SHIP) {
        setButtonText(25, UiHelper.formatInsuranceMonths(context, this.item.getInsurance()));
      }

      setButtonTextRes(23, R.string.ccu);
      setButtonTextRes(24, R.string.ships);

      setButtonText(26, this.item.getOwner());

      // The lookup uses the ship identifier, and when the catalog does not know the ship, buttons
      // 27 to 30 are left out. The chassis button shows the item name but its click filters by the
      // ship identifier.
      final Ship ship = this.catalog.getShip(this.item.getShipIdentifier());

      if (ship != null) {
        final Resources res = context.getResources();

        if (ship.getChassisId() != -1) {
          setButtonFormattedText(27, res, R.string.button_chassis, this.item.getItemName());
        }

        setButtonFormattedText(28, res, R.string.button_manufacturer, ship.getManufacturer().getCode());

        if (!StringUtil.isNullOrEmpty(ship.getSize())) {
          setButtonFormattedText(29, res, R.string.button_size, ship.getSize());
        }

        if (!StringUtil.isNullOrEmpty(ship.getType())) {
          setButtonFormattedText(30, res, R.string.button_type, ship.getType());
        }
      }

      setButtonTextRes(31, R.string.button_valuable);
    }
    
    @Override
    public boolean isButtonVisible(final int id) {
      // A null filter shows every id; otherwise the filter decides for this item and id.
      return this.filter == null || this.filter.accept(this.item, id);
    }    
  }

  /**
   * Collection of menu items to show item.
   */
  public static class ShowGroupButtons extends GroupHeaderButton {
    private final TradeItem item;

    ShowGroupButtons(final TradeItem item, final boolean header) {
      super(header ? R.string.group_show : 0);
      this.item = item;
    }
    
    @Override
    public void onPrepare(final Context context) {
      final Resources res = context.getResources();
      
      if (!CollectionUtils.isEmpty(this.item.getIds())) {
        setButtonTextRes(1, R.string.button_pledge_ids);
      }

      // CCU items get search buttons and, when the source ship differs from the item's ship, a
      // source specification button; SHIP items get upgrade market buttons; other roles get
      // neither.
      if (this.item.getType() == ShipRole.CCU) {
        setButtonFormattedTextRes(2, res, R.string.button_search, R.string.alternatives);
        setButtonFormattedTextRes(3, res, R.string.button_search, R.string.upgrade_paths);
        
        if (this.item.getShipId() != this.item.getSourceShipId() && this.item.getUpgradeFrom() != null) {
          setButtonFormattedText(5, res, R.string.button_specification_ship, this.item.getUpgradeFrom());
        }
      } else if (this.item.getType() == ShipRole.SHIP) {
        setButtonFormattedTextRes(8, res, R.string.button_market, R.string.upgrades_from);
        setButtonFormattedTextRes(9, res, R.string.button_market, R.string.upgrades_to);            
      }

      setButtonFormattedTextRes(7, res, R.string.button_market, R.string.button_similar);
      setButtonFormattedTextRes(10, res, R.string.button_hangar, R.string.button_similar);
      setButtonFormattedText(4, res, R.string.button_specification_ship, this.item.getItemName());

      // Buttons 0 and 6 are left out for hangar and seller-item sources.
      if (this.item.getSource() != ItemSource.HANGAR && this.item.getSource() != ItemSource.SELLER_ITEMS) {
        setButtonTextRes(0, R.string.button_details);
        setButtonFormattedText(6, res, R.string.button_profile_seller, this.item.getOwner());
      }
    }
  }  
  
  /**
   * Shared with subclasses, which pass it to their own filter groups.
   */
  protected final ShipCollection catalog;
  /**
   * All three flags start true, so a new builder shows headers, the filter group and the sort
   * group.
   */
  private boolean filterEnabled = true;
  private boolean sortEnabled = true;
  private boolean groupHeaders = true;
  /**
   * Stays null until setFilter is called, and a null filter shows every button.
   */
  private ButtonFilter<TradeItem> filter;
  
  /**
   * Initializes menu builder.
   * 
   * @param catalog collection of items
   */
  public ButtonGroupBuilder(final ShipCollection catalog) {
    this.catalog = catalog;
  }
  
  /**
   * Creates list of menu options.
   * 
   * @param item target item
   */
  public void addButtons(final TradeItem item) {
    clearFactories();
    // The show group is added for every item; the filter and sort groups only when their flags are
    // set.
    addFactory(new ShowGroupButtons(item, this.groupHeaders)); 
    
    if (this.filterEnabled) {
      addFactory(new FilterGroupButtons(this.catalog, this.filter, item, this.groupHeaders));
    }
    
    if (this.sortEnabled) {
      addFactory(new SortGroupButtons(this.groupHeaders));
    }
  }  

  /**
   * Sets filter for menu items.
   * 
   * @param itemFilter filter to be used
   */
  public void setFilter(final ButtonFilter<TradeItem> itemFilter) {
    this.filter = itemFilter;    
  }
  
  /**
   * Enables or disables filters group.
   * 
   * @param enabled if true filters group are shown otherwise is not shown
   */
  public final void setFilterEnabled(final boolean enabled) {
    this.filterEnabled = enabled;
  }
  
  public ButtonFilter<TradeItem> getFilter() {
    return this.filter;
  }
  
  /**
   * Enables or disables group buttons.
   * 
   * @param enabled is true group headers are shown otherwise not displayed
   */
  public final void setGroupHeaders(final boolean enabled) {
    this.groupHeaders = enabled;
  }
  
  /**
   * Enables or disables sort group of buttons.
   * 
   * @param enabled if true sort group is shown false otherwise
   */
  public final void setSortEnabled(final boolean enabled) {
    this.sortEnabled = enabled;
  }
  
  public final boolean isFilterEnabled() {
    return this.filterEnabled;
  }
  
  public final boolean isGroupHeaders() {
    return this.groupHeaders;
  }
  
  public final boolean isSortEnabled() {
    return this.sortEnabled;
  }  
  
}
