/*
 * Renders the current ShipListParams as one unnamed group of buttons, one for each criterion that
 * holds a value. bindItem replaces the builder's groups with the single group from buildButtons.
 * Button ids match ButtonClickHandler.handleClick: ids 0 to 12 and 2000 upward stand for fixed
 * criteria, and ids from 1000 stand for single ships in the id list. Ship and manufacturer names
 * come from the catalog, and ids the catalog does not know produce no button.
 */
package org.galnevik.jpgexplore.actions;

import android.content.Context;
import android.content.res.Resources;

import app.cache.store.ShipCollection;
import app.model.Manufacture;
import app.model.Ship;

import java.util.ArrayList;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.filter.ItemSelectionFilter;
import org.galnevik.jpgexplore.filter.SellItemParams;
import org.galnevik.jpgexplore.filter.ShipListParams;
import org.galnevik.jpgexplore.platform.UiHelper;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;
import org.galnevik.jpgexplore.ui.ButtonGroupView;

public final class ItemButtonBuilder extends ButtonBarLayout.ButtonBuilder {  
  private final ShipCollection catalog;

  /**
   * Creates builder for menu.
   * 
   * @param catalog collection of items
   */
  public ItemButtonBuilder(final ShipCollection catalog) {
    this.catalog = catalog;
  }
  
  /**
   * Builds list of menu buttons.
   *
   * @param context context object
   * @param params filter criterias
   */
  public void bindItem(final Context context, final ShipListParams params) {
    clearFactories();
    addFactory(buildButtons(context, params));
  }

  public static int toOptionIndex(final int index) {
    // button ids from 1000 to 1999 carry a ship id offset by 1000
    return (index >= 1000 && index < 2000) ? index - 1000 : -1;
  }
  
  /**
   * Adds filter button to the group.
   * 
   * @param bgb button group builder
   * @param res resources
   * @param id format string resource or 0 to use the plain name
   * @param value ship id
   */
  private void addFormattedOption(final ButtonGroupView.ButtonGroupBuilder bgb, final Resources res, final int id, final int value) {
    // A ship unknown to the catalog gets no button. With a format resource the ship name fills its
    // placeholder; either way ship 42 gets id 1042.
    final String title = getShipName(value);
    
    if (title != null) {
      if (id == 0) {
        bgb.setButtonText(1000 + value, title);
      } else {
        bgb.setButtonText(1000 + value, res.getString(id, title));        
      }
    }
  }  

  private void addOptionsForList(final ButtonGroupView.ButtonGroupBuilder bgb, final Resources res, final int id, final ArrayList<Integer> idList) {
    if (idList != null) {
      // Fewer than 10 ids each get their own button; 10 or more collapse into button 6 labelled as
      // multiple, whose click clears the whole list.
      if (idList.size() < 10) {
        for (final Integer value: idList) {
          addFormattedOption(bgb, res, id, value);
        }
      } else {
        if (id == 0) {
          bgb.setButtonTextRes(6, R.string.multiple);
        } else {
          bgb.setButtonText(6, res.getString(id, res.getString(R.string.multiple)));
        }
      }
    }
  }
  
  /**
   * Extracts name of manufacturer.
   * 
   * @param id id of manufacturer
   * @return manufacturer code
   */
  private String getManufacturerName(final int id) {
    // -1 marks an unset manufacturer and skips the lookup.
    if (id != -1) {
      final Manufacture m = this.catalog.getManufacturer(id);
      
      if (m != null) {
        return m.getCode();
      }
    }
    
    return null;
  }
  
  /**
   * Extracts name of ship.
   * 
   * @param id id of ship
   * @return ship name
   */
  private String getShipName(final int id) {
    // -1 marks an unset ship id, as used for the source, destination and chassis criteria.
    if (id != -1) {
      final Ship node = this.catalog.getShip(id);
      
      if (node != null) {
        return node.getName();
      }
    }
    
    return null;
  }
  
  /**
   * Creates list of menu options.
   * 
   * @param context context object
   * @param params filter criterias
   * @return list of menu items
   */
  private ButtonGroupView.ButtonGroupBuilder buildButtons(final Context context, final ShipListParams params) {
    final ButtonGroupView.ButtonGroupBuilder bgb = new ButtonGroupView.ButtonGroupBuilder();
    final Resources res = context.getResources();
    bgb.setGroupName((String)null);
    bgb.setButtonLayout(R.layout.round_button);
    
    {
      final String name = params.getOwnerName();
      
      if (name != null) {
        bgb.setButtonText(0, name);
      }
    }
    
    {
      final int months = params.getInsurance();
      
      // -2 is the value handleClick writes to clear insurance, so any other value counts as set.
      if (months != -2) {
        bgb.setButtonText(3, UiHelper.formatInsuranceMonths(context, months));
      }
    }
    
    {
      final int mode = params.getMode();
      
      // The mode picks the type button and the wording of ship buttons: 3 and 4 show the CCU
      // button with upgrade-from or upgrade-to wording, 2 the ships button, 1 the CCU button, 0 no
      // type button. Any other mode adds no ship buttons.
      switch (mode) {
        case 3:
          bgb.setButtonTextRes(1, R.string.ccu);
          addOptionsForList(bgb, res, R.string.button_upgrade_from, params.getShipIdList());
          break;
        case 4:
          bgb.setButtonTextRes(1, R.string.ccu);
          addOptionsForList(bgb, res, R.string.button_upgrade_to, params.getShipIdList());
          break;
        case 2:
          bgb.setButtonTextRes(2, R.string.ships);
          addOptionsForList(bgb, res, 0, params.getShipIdList());
          break;
        case 1:
          bgb.setButtonTextRes(1, R.string.ccu);
          addOptionsForList(bgb, res, 0, params.getShipIdList());
          break;
        case 0:
          addOptionsForList(bgb, res, 0, params.getShipIdList());
          break;
      }
    }
    
    {
      final String source = getShipName(params.getSourceShipId());      
      if (source != null) {
        bgb.setButtonText(4, res.getString(R.string.button_source, source));
      }
    }
    
    {
      final String dest = getShipName(params.getDestShipId());      
      if (dest != null) {
        bgb.setButtonText(5, res.getString(R.string.button_dest, dest));
      }      
    }
    
    {
      final String name = getShipName(params.getChassisShipId());
      
      if (name != null) {
        bgb.setButtonText(7, res.getString(R.string.button_chassis, name));
      }      
    }
    
    {
      final String name = getManufacturerName(params.getManufacturerId());
      
      if (name != null) {
        bgb.setButtonText(8, res.getString(R.string.button_manufacturer, name));
      }      
    }
    
    {
      final String name = params.getShipSize();
      
      if (name != null) {
        bgb.setButtonText(9, res.getString(R.string.button_size, name));
      }      
    }
    
    {
      final String name = params.getShipType();
      
      if (name != null) {
        bgb.setButtonText(10, res.getString(R.string.button_type, name));
      }      
    }
    
    {
      final int mode = params.getSortMode();
      
      // Sort mode 0, which keeps the list order, and unknown modes add no sort button; clicking
      // button 2000 resets sorting to 0.
      switch (mode) {
        case 1:
          bgb.setButtonText(2000, res.getString(R.string.button_sort, res.getString(R.string.button_sort_price)));
          break;        
        case 2:
          bgb.setButtonText(2000, res.getString(R.string.button_sort, res.getString(R.string.button_sort_name)));
          break;        
        case 3:
          bgb.setButtonText(2000, res.getString(R.string.button_sort, res.getString(R.string.button_sort_quantity)));
          break;        
        case 4:
          bgb.setButtonText(2000, res.getString(R.string.button_sort, res.getString(R.string.button_sort_insurance)));
          break;
        case 5:
          bgb.setButtonText(2000, res.getString(R.string.button_sort, res.getString(R.string.button_sort_profit)));
          break;
      }
    }
    
    if (params.isOnlyValuable()) {
      bgb.setButtonTextRes(11, R.string.button_valuable);      
    }
    
    // At most one of these applies: a SellItemParams shows a quantity button unless its count mode
    // is DISABLED, choosing sell or available wording; an ItemSelectionFilter shows button 12 when
    // isOnlyNoSync is set.
    if (params instanceof SellItemParams) {
      final SellItemParams.SellItemCountMode mode = ((SellItemParams)params).getSellItemCountMode();
      
      if (mode != SellItemParams.SellItemCountMode.DISABLED) {
        bgb.setButtonText(2002, res.getString(R.string.button_quantity, res.getString(mode == SellItemParams.SellItemCountMode.SELL ? R.string.button_sell : R.string.button_available)));
      }
    } else if (params instanceof ItemSelectionFilter) {
      if (((ItemSelectionFilter)params).isOnlyNoSync()) {
        bgb.setButtonTextRes(12, R.string.button_no_sync);
      }
    }
    
    return bgb;
  }
}
