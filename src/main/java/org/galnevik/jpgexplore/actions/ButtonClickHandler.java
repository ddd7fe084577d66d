/*
 * Turns button clicks into edits of a ShipListParams.Builder, the only state changed; the catalog
 * is read only to look up ships. handleClick serves the buttons that ItemButtonBuilder draws for
 * active criteria and resets the criterion behind each id. handleItemClick serves the item menu
 * groups and copies a value from the chosen TradeItem into the builder. Both return false for ids
 * they do not handle, so callers can tell whether the parameters changed.
 */
package org.galnevik.jpgexplore.actions;

import app.cache.store.ShipCollection;
import app.model.Ship;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.StringUtil;

import org.galnevik.jpgexplore.filter.ShipListParams;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Handler of clicks on menu items.
 */
public class ButtonClickHandler {
  private final ShipCollection catalog;
  
  public ButtonClickHandler(final ShipCollection catalog) {
    this.catalog = catalog;
  }
  
  /**
   * Narrows the list to items like this one: its ship id becomes the destination, a CCU also fixes
   * the source ship, and the id list is cleared. With no id list, modes 3 and 4 fall back to mode
   * 1, which ItemListFactory also builds as a CCU-only list.
   */
  private static void applyItemState(final ShipListParams.Builder f, final TradeItem item) {
    f.setDestShipId(item.getShipId());

    if (item.getType() == ShipRole.CCU) {
      f.setSourceShipId(item.getSourceShipId());
    }

    f.setShipIdList((ArrayList<Integer>)null);
    final int mode = f.getMode();

    if (mode == 3 || mode == 4) {
      f.setMode(1);
    }
  }  
  
  /**
   * Maps a role to a list mode: null gives 0, CCU gives 1, any other role gives 2. A CCU click in
   * mode 3 or 4 keeps the mode, as ItemListFactory already limits those modes to CCUs; e.g. mode 4
   * stays 4, mode 0 becomes 1.
   */
  private static void applyTypeFilter(final ShipListParams.Builder f, final ShipRole type) {
    int newMode;

    if (type == null) {
      newMode = 0;
    } else if (type == ShipRole.CCU) {
      if (f.getMode() == 3 || f.getMode() == 4) {
        return;
      } else {
        newMode = 1;
      }
    } else {
      newMode = 2;
    }

    f.setMode(newMode);    
  }
  
  /**
   * -1 clears the id list; any other value replaces the whole list, e.g. 42 gives [42].
   */
  private static void applyIdFilter(final ShipListParams.Builder f, final int value) {
    if (value != -1) {
      f.setShipIdList(new ArrayList<Integer>(Collections.singletonList(value)));
    } else {
      f.setShipIdList((ArrayList<Integer>)null);
    }    
  }
  
  private void applyManufacturerFilter(final ShipListParams.Builder f, final int id) {
    final Ship node = this.catalog.getShip(id);
    // A ship missing from the catalog stores -1, which ItemButtonBuilder treats as no
    // manufacturer.
    f.setManufacturerId(node != null ? node.getManufacturer().getId() : -1);
  }
  
  private void applySizeFilter(final ShipListParams.Builder f, final int id) {
    final Ship node = this.catalog.getShip(id);
    // A missing ship or an empty size stores null, which clears the size criterion; the type
    // filter below works the same way.
    f.setShipSize(node != null && !StringUtil.isNullOrEmpty(node.getSize()) ? node.getSize() : null);
  }
  
  private void applyTypeNameFilter(final ShipListParams.Builder f, final int id) {
    final Ship node = this.catalog.getShip(id);
    f.setShipType(node != null && !StringUtil.isNullOrEmpty(node.getType()) ? node.getType() : null);
  }
  
  /**
   * Drops one ship id; if ids remain, modes 3 and 4 become 1, and when the last id is removed the
   * mode is left as it was.
   */
  private static void applyFilterValue(final ShipListParams.Builder f, final int id) {
    f.removeShipId(id);
    
    if (f.hasShipIds()) {
      final int mode = f.getMode();
      
      if (mode == 3 || mode == 4) {
        f.setMode(1);
      }
    }
  }

  /**
   * Changes value of filter for item list view.
   * 
   * @param f current list parameters
   * @param id defines filter on which value should be changed
   * @return true if value is changed otherwise false
   */
  public boolean handleClick(final ShipListParams.Builder f, final int id) {
    // Each fixed id resets one criterion to its unset value: null, -1, -2 for insurance, false,
    // list mode 0 or sort mode 0.
    switch (id) {
      case 0:
        f.setOwnerName((String)null);
        break;

      case 3:
        f.setInsurance(-2);
        break;

      case 4:
        f.setSourceShipId(-1);
        break;

      case 5:
        f.setDestShipId(-1);
        break;

      case 6:
        applyIdFilter(f, -1);
        break;

      case 7:
        f.setChassisShipId(-1);
        break;

      case 8:
        f.setManufacturerId(-1);
        break;

      case 9:
        f.setShipSize(null);
        break;

      case 10:
        f.setShipType(null);
        break;

      case 11:
        f.setOnlyValuable(false);
        break;
        
      // Both type buttons clear the role, giving mode 0.
      case 1:
      case 2:
        applyTypeFilter(f, null);
        break;
        
      case 2000:
        f.setSortMode(0);
        break;
        
      default:
        // Ids 1000 to 1999 stand for one ship in the id list, e.g. 1042 removes ship 42; any other
        // id leaves the builder unchanged and returns false.
        if (ItemButtonBuilder.toOptionIndex(id) != -1) {
          applyFilterValue(f, ItemButtonBuilder.toOptionIndex(id));
        } else {
          return false;
        }
    }

    return true;
  }  
  
  /**
   * Changes search criteria based on target item and value on which handler is clicked.
   * 
   * @param f current list parameters
   * @param item is item that should be included in search
   * @param id is search key for which view should be changed
   * @return true if search criteria are changed otherwise false
   */
  public boolean handleItemClick(final ShipListParams.Builder f, final TradeItem item, final int id) {
    // Ids 20 to 31 come from FilterGroupButtons and 40 to 44 from SortGroupButtons; sort ids map
    // to sort modes 1 to 5 in order, e.g. 42 sets mode 3.
    switch (id) {
      case 25:
        f.setInsurance(item.getInsurance());
        return true;

      case 26:
        f.setOwnerName(item.getOwner());
        return true;
        
      case 21:
        applyIdFilter(f, item.getShipId());
        return true;

      case 22:
        applyIdFilter(f, item.getSourceShipId());
        return true;

      case 27:
        f.setChassisShipId(item.getShipIdentifier());
        return true;

      case 28:
        applyManufacturerFilter(f, item.getShipIdentifier());
        return true;

      case 29:
        applySizeFilter(f, item.getShipIdentifier());
        return true;

      case 30:
        applyTypeNameFilter(f, item.getShipIdentifier());
        return true;

      case 40:
        f.setSortMode(1);
        return true;
        
      case 41:
        f.setSortMode(2);
        return true;
        
      case 42:
        f.setSortMode(3);
        return true;
        
      case 43:
        f.setSortMode(4);
        return true;
        
      case 44:
        f.setSortMode(5);
        return true;
            
      case 20:
        applyItemState(f, item);
        return true;

      case 23:
        applyTypeFilter(f, ShipRole.CCU);
        return true;
        
      case 24:
        applyTypeFilter(f, ShipRole.SHIP);
        return true;        
        
      case 31:
        f.setOnlyValuable(true);
        return true;
    }

    return false;
  }  
}
